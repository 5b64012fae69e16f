/*
 * Builds one tutorial page from two string arrays, using the position stored in its arguments as
 * the index into both, and passes Next and Skip clicks to the listener the tutorial supplied. The
 * position outlives re-creation because it is kept in the arguments Bundle, while the listener is
 * a plain field that only newInstance sets.
 */
package tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.TutorialActivity;

/**
 * One page of the first-run tutorial: a title, a text, Next and Skip. Next reports the page's own
 * index; the tutorial moves on or ends.
 */
public class TutorialPageFragment extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * This field is set only by newInstance, so a fragment the system re-creates from its
     * arguments has no listener, and its buttons then do nothing.
     */
    private TutorialActivity.TutorialPageListener listener;

    public static Fragment newInstance(int position, TutorialActivity.TutorialPageListener listener) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // The position must be a valid index into both arrays; with three titles, positions 0 to 2
        // work and position 3 throws ArrayIndexOutOfBoundsException.
        int position = requireArguments().getInt(ARG_POSITION);
        String[] titles = getResources().getStringArray(R.array.tutorial_titles);
        String[] texts = getResources().getStringArray(R.array.tutorial_texts);
        ((TextView) view.findViewById(R.id.tutorialTitle)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.tutorialText)).setText(texts[position]);
        Button next = view.findViewById(R.id.nextButton);
        // Only the last page shows the done label: with four titles, position 3 gets tutorial_done
        // and positions 0 to 2 get tutorial_next.
        next.setText(position == titles.length - 1 ? R.string.tutorial_done : R.string.tutorial_next);
        next.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNextClicked(position);
            }
        });
        view.findViewById(R.id.skipButton).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSkipClicked();
            }
        });
        return view;
    }
}
