/*
 * Hosts a three-page pager and a navigation bar whose icons, text colours and underlines follow
 * the current page. A section tap calls setCurrentItem; the page-change listener then calls
 * changeSelected, which restyles all three buttons, so taps and swipes share one highlighting
 * path. The activity also shares a store link and opens the information screen. It starts
 * ProgramActivity for a schedule item chosen in ScheduleFragment. It starts CallActivity once the
 * feedback permissions are granted and a connection is present. Several actions show a
 * connection-error toast through CheckingInternetConnection without blocking the action.
 */
package fm.teos.radio.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.teos.radio.R;
import fm.teos.radio.entity.Program;
import fm.teos.radio.ui.adapter.SectionsPagerAdapter;
import fm.teos.radio.ui.fragment.FeedbackFragment;
import fm.teos.radio.ui.fragment.ScheduleFragment;
import fm.teos.radio.utils.CheckingInternetConnection;

public class MainActivity extends AppCompatActivity implements ScheduleFragment.OnScheduleItemSelected {

    /**
     * Built in setupViewPager with this activity as context. The three page-id constants are used
     * directly as its page indices.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Page positions, used by changeSelected and the section click handlers.
     */
    public static final int PLAY_FRAGMENT_ID = 0;
    public static final int FEEDBACK_FRAGMENT_ID = 1;
    public static final int SCHEDULE_FRAGMENT_ID = 2;
    
    @BindView(R.id.mainViewPager)
    ViewPager mainViewPager;
    
    @BindView(R.id.imagePlayFragment)
    ImageView imagePlayFragment;
    @BindView(R.id.imageFeedbackFragment)
    ImageView imageFeedbackFragment;
    @BindView(R.id.imageBroadcastsFragment)
    ImageView imageBroadcastsFragment;

    @BindView(R.id.textPlayFragment)
    TextView textPlayFragment;
    @BindView(R.id.textFeedbackFragment)
    TextView textFeedbackFragment;
    @BindView(R.id.textBroadcastsFragment)
    TextView textBroadcastsFragment;

    @BindView(R.id.viewPlayFragment)
    View viewPlayFragment;
    @BindView(R.id.viewFeedbackFragment)
    View viewFeedbackFragment;
    @BindView(R.id.viewBroadcastsFragment)
    View viewBroadcastsFragment;

    @BindView(R.id.navigationLinearLayout)
    LinearLayout navigationLinearLayout;
    @BindView(R.id.backgroundViewPagerView)
    View backgroundViewPagerView;

    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Debug logging is switched on before bind, so this bind's lookups are logged.
        ButterKnife.setDebug(true);
        ButterKnife.bind(this);

        setupViewPager();

    }

    private void setupViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        mainViewPager.setAdapter(mSectionsPagerAdapter);

        // Only onPageSelected does work. It fires on swipes and on setCurrentItem calls that
        // change the page, so the bar updates either way. onCreate never calls changeSelected, so
        // the starting highlight is whatever the layout sets.
        mainViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        changeSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );
    }

    @OnClick(R.id.imageViewSocialNetworks)
    public void sendLink()    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_link));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.link_play_market));
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.message_link));
        // resolveActivity is checked first so startActivity runs only when some app accepts a
        // plain-text send.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }
    }

    @OnClick(R.id.imageViewInformation)
    public void openInformationScreen()    {
        Intent intent = new Intent(MainActivity.this, InformationActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_play_radio)
    public void sectionPlayerClick(View v)    {
        mainViewPager.setCurrentItem(PLAY_FRAGMENT_ID);
    }

    @OnClick(R.id.layout_feedback)
    public void sectionFeedbackClick(View v)    {
        mainViewPager.setCurrentItem(FEEDBACK_FRAGMENT_ID);
    }

    @OnClick(R.id.layout_broadcasts)
    public void sectionScheduleClick(View v)    {
        mainViewPager.setCurrentItem(SCHEDULE_FRAGMENT_ID);
        // The page switches even when offline; the toast only warns.
        if(!new CheckingInternetConnection(MainActivity.this).connected()){
            Toast.makeText(MainActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Play is made active first, and then the switch sets the final state. Positions 0 to 2 each
     * select one section. Any other value, for example 3, falls to default and leaves Play
     * highlighted.
     */
    private void changeSelected(int idMenuItem){

        setupPlayButton(true);
        setupFeedbackButton(false);
        setupBroadcastButton(false);

        switch(idMenuItem){
            case PLAY_FRAGMENT_ID:
                setupPlayButton(true);
                setupFeedbackButton(false);
                setupBroadcastButton(false);
                break;
            case FEEDBACK_FRAGMENT_ID:
                setupPlayButton(false);
                setupFeedbackButton(true);
                setupBroadcastButton(false);
                break;
            case SCHEDULE_FRAGMENT_ID:
                setupPlayButton(false);
                setupFeedbackButton(false);
                setupBroadcastButton(true);
                break;
            default:
                break;
        }

    }

    /**
     * Active uses the active icon, the active text colour and the selection drawable as the
     * underline. Inactive uses the plain icon, the inactive colour and a white underline.
     */
    private void setupPlayButton(boolean active){

        if(active){
            imagePlayFragment.setImageResource(R.drawable.ic_listen_active);
            textPlayFragment.setTextColor(getResources().getColor(R.color.active_buttons));
            viewPlayFragment.setBackgroundResource(R.drawable.background_view_select);
        } else {
            imagePlayFragment.setImageResource(R.drawable.ic_listen);
            textPlayFragment.setTextColor(getResources().getColor(R.color.not_active_buttons));
            viewPlayFragment.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Same active and inactive styling as setupPlayButton, applied to the feedback section's
     * views.
     */
    private void setupFeedbackButton(boolean active){

        if(active){
            imageFeedbackFragment.setImageResource(R.drawable.ic_feedback_active);
            textFeedbackFragment.setTextColor(getResources().getColor(R.color.active_buttons));
            viewFeedbackFragment.setBackgroundResource(R.drawable.background_view_select);
        } else {
            imageFeedbackFragment.setImageResource(R.drawable.ic_feedback);
            textFeedbackFragment.setTextColor(getResources().getColor(R.color.not_active_buttons));
            viewFeedbackFragment.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Same styling again for the schedule section's views.
     */
    private void setupBroadcastButton(boolean active){

        if(active){
            imageBroadcastsFragment.setImageResource(R.drawable.ic_program_active);
            textBroadcastsFragment.setTextColor(getResources().getColor(R.color.active_buttons));
            viewBroadcastsFragment.setBackgroundResource(R.drawable.background_view_select);
        } else {
            imageBroadcastsFragment.setImageResource(R.drawable.ic_program);
            textBroadcastsFragment.setTextColor(getResources().getColor(R.color.not_active_buttons));
            viewBroadcastsFragment.setBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public void showProgram(Program program) {
        Intent intent = new Intent(MainActivity.this, ProgramActivity.class);
        // This putExtra overload only accepts Program as Serializable or Parcelable.
        intent.putExtra(ProgramActivity.PROGRAM_KEY, program);
        // ProgramActivity starts whatever the connectivity; the toast that follows only warns.
        startActivity(intent);
        if(!new CheckingInternetConnection(MainActivity.this).connected()) {
            Toast.makeText(MainActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * true hides both the navigation bar and the pager background with GONE, so they also give up
     * their space; false shows both again. invalidate then asks mainLayout to redraw.
     */
    public void hideNavigationLinearLayout(boolean hideNavigationLinearLayout){
        if(hideNavigationLinearLayout){
            navigationLinearLayout.setVisibility(View.GONE);
            backgroundViewPagerView.setVisibility(View.GONE);
        } else {
            navigationLinearLayout.setVisibility(View.VISIBLE);
            backgroundViewPagerView.setVisibility(View.VISIBLE);
        }
        mainLayout.invalidate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the feedback page's request is handled. Other codes get just the default handling
        // from super.
        if (requestCode == FeedbackFragment.RECORD_AUDIO_CODE) {
            // The grant counts only when exactly two results come back in the order RECORD_AUDIO
            // then USE_SIP, and both are granted. A cancelled request returns empty arrays, fails
            // the length test and shows the SIP error toast.
            if (permissions.length == 2 && permissions[0].equals(Manifest.permission.RECORD_AUDIO) && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[1].equals(Manifest.permission.USE_SIP) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Even with both permissions granted, CallActivity starts only when a connection
                // is present.
                if(new CheckingInternetConnection(MainActivity.this).connected()) {

                    Intent intent = new Intent(MainActivity.this, CallActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.error_preference_sip), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
