/*
 * Shows a list of information links loaded from an API and moves one help entry out of the list
 * onto a dedicated button. onCreate binds the views and then calls getInfoLinks. Its success
 * callback takes any matching help entry out of the list and hands the rest to initRecycler.
 * initRecycler builds a LinksAdapter with this activity as its click listener. onLinkClicked reads
 * infoLinksList by adapter position, so the field and the adapter's list must stay the same
 * object. Links open through openBrowser as ACTION_VIEW intents.
 */
package fm.teos.radio.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.teos.radio.R;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.entity.InfoLink;
import fm.teos.radio.ui.adapter.LinkOnClickListener;
import fm.teos.radio.ui.adapter.LinksAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InformationActivity extends AppCompatActivity implements LinkOnClickListener {

    @BindView(R.id.titleActionBarTextView)
    TextView titleActionBarTextView;

    @BindView(R.id.links_recycler)
    RecyclerView linksRecycler;
    @BindView(R.id.helpButton)
    Button helpButton;

    private LinksAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private static final String LOG = "info_log";
    private ApiFacade api;

    /**
     * The last link whose title matched a help fragment. The button's lambda reads this field when
     * clicked, not when the listener is set.
     */
    InfoLink helpLink;
    /**
     * The same list instance handed to the adapter after help entries are removed, so an adapter
     * position indexes it directly.
     */
    List<InfoLink> infoLinksList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        ButterKnife.bind(this);

        titleActionBarTextView.setText(R.string.about_us);
        api = new ApiFacade();
        // The request starts only after ButterKnife.bind, so the callbacks can use the bound
        // views.
        getInfoLinks();
    }

    private void getInfoLinks() {
        api.getInfoLinks(new Callback<List<InfoLink>>() {

            @Override
            public void success(List<InfoLink> links, Response response) {

                infoLinksList = links;

                for(int i = 0; i < infoLinksList.size(); i++) {
                    // Titles are tested against two fragments. Lowercasing against a lowercase
                    // fragment and uppercasing against an uppercase one both make the test ignore
                    // case. If several titles match, each replaces helpLink, so the last match
                    // labels and drives the button.
                    if(infoLinksList.get(i).getTitle().toLowerCase().contains("поддерж") ||
                            infoLinksList.get(i).getTitle().toUpperCase().contains("ПІДТРИМ")) {
                        helpLink = infoLinksList.get(i);
                        // The matching entry is taken out so it appears only on the help button
                        // and not in the recycler.
                        // The index steps back, so the link moved into its place is checked too.
                        infoLinksList.remove(i--);
                        helpButton.setText(helpLink.getTitle());
                        // This replaces the listener that binding attached for openHelpScreen. The
                        // button falls back to R.string.link_help only when no title matched.
                        helpButton.setOnClickListener((View v) -> openBrowser(helpLink.getLink()));
                    }
                }

                initRecycler(infoLinksList);

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is shown: the recycler gets no adapter, and the button keeps
                // its layout text and its default link.
                Log.d(LOG, String.valueOf(error));
                Toast.makeText(getApplicationContext(), "Something goes wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    final void initRecycler(List<InfoLink> list) {

        layoutManager = new LinearLayoutManager(getApplicationContext());

        adapter = new LinksAdapter(getApplicationContext(), this, list);
        // Stable ids are set before setAdapter because an adapter refuses to change this once an
        // observer is registered.
        adapter.setHasStableIds(true);

        linksRecycler.setAdapter(adapter);
        linksRecycler.setLayoutManager(layoutManager);
    }


    @OnClick(R.id.backButtonImage)
    public void goBack() {
        finish();
    }

    public boolean installedOrNot(String packageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getApplicationContext().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            // Substring match against every installed package name, so "viber" also accepts any
            // package whose name merely contains it.
            if (packageInfo.packageName.contains(packageName))
                return true;
        }
        return false;
    }


    @OnClick(R.id.helpButton)
    void openHelpScreen() {
        openBrowser(getResources().getString(R.string.link_help));
    }

    final void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onLinkClicked(int position) {

        // The lowercased title picks the check. "viber" or "vider" needs a package containing
        // "viber", "whats" needs "whatsapp", and "telegram" needs "telegram". For example,
        // "WhatsApp chat" contains "whats"; if no installed package contains "whatsapp", a toast
        // appears instead of a browser. Titles with none of these words always open directly.
        String item = infoLinksList.get(position).getTitle().toLowerCase();

        if( (item.contains("viber") || item.contains("vider")) && !installedOrNot("viber")) {
            Toast.makeText(getApplicationContext(), "Приложение не установлено", Toast.LENGTH_SHORT).show();
        } else if(item.contains("whats") && !installedOrNot("whatsapp")) {
            Toast.makeText(getApplicationContext(), "Приложение не установлено", Toast.LENGTH_SHORT).show();
        } else if(item.contains("telegram") && !installedOrNot("telegram")) {
            Toast.makeText(getApplicationContext(), "Приложение не установлено", Toast.LENGTH_SHORT).show();
        } else {
            openBrowser(infoLinksList.get(position).getLink());
        }

    }
}
