/*
 * Loads the program schedule from ApiFacade each time the view is created, showing a progress bar
 * until the callback arrives, then fills a ListView through ProgramsAdapter. Tapping a row hands
 * the Program at that position to the host activity, which onAttach requires to implement
 * OnScheduleItemSelected. On failure the progress bar is hidden and a toast appears only if the
 * device is offline.
 */
package fm.teos.radio.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import fm.teos.radio.R;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.entity.Program;
import fm.teos.radio.ui.adapter.ProgramsAdapter;
import fm.teos.radio.utils.CheckingInternetConnection;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScheduleFragment extends Fragment {

    /**
     * The arguments Bundle is set but carries no values.
     */
    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @BindView(R.id.programsList)
    ListView programsList;
    @BindView(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    /**
     * Created in onCreate, so one facade serves every view this fragment creates.
     */
    private ApiFacade api;
    /**
     * The last loaded result. Row clicks index into this same list, so it must match what the
     * adapter was given.
     */
    private List<Program> programs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new ApiFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        ButterKnife.bind(this, rootView);
        // The request runs on every view creation, for example when the fragment returns from the
        // back stack.
        showListProgram();
        return rootView;
    }

    private void showListProgram() {
        showProgressLoadingData(true);
        api.getSchedule(new Callback<List<Program>>() {
            @Override
            public void success(List<Program> result, Response response) {
                // The progress bar is hidden before setData, so the list becomes visible and is
                // then filled.
                showProgressLoadingData(false);
                programs = result;
                setData();
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                showProgressLoadingData(false);
                // getContext() is null once the fragment is detached, so this check must come
                // first. Failures while online show nothing.
                if (getContext() != null && !new CheckingInternetConnection(getContext()).connected()) {
                    Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setData() {
        // A new adapter replaces the previous one on each successful load.
        ProgramsAdapter programsAdapter = new ProgramsAdapter(getActivity(), programs);
        programsList.setVerticalScrollBarEnabled(true);
        programsList.setAdapter(programsAdapter);
        programsList.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter was built from programs, so a row's position is also its index here. For
            // example, tapping the third row passes programs.get(2).
            mCallback.showProgram(programs.get(position));
        });
    }

    /**
     * The two views are shown exclusively: showing progress hides the list, and hiding it shows
     * the list.
     */
    private void showProgressLoadingData(boolean showProgress) {
        if (showProgress) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            programsList.setVisibility(View.GONE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            programsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready before any row can be
     * tapped.
     */
    OnScheduleItemSelected mCallback;

    public interface OnScheduleItemSelected {
        void showProgram(Program program);
    }

    /**
     * The Activity overload is used, and its argument is cast to the callback interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnScheduleItemSelected) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host lacking the interface fails
            // when it attaches rather than on the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnScheduleItemSelected");
        }
    }
}
