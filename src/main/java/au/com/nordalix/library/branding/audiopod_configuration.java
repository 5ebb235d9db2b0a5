/*
 * Fragment that inflates a configuration layout and, once its activity exists, looks up seven
 * TextView and SeekBar pairs from that layout into fields. onCreateView must run first, because
 * the lookups in onActivityCreated go through getView(), which returns the view onCreateView
 * produced. A LinearLayout passed to the constructor or to setContainer is only stored in a field
 * and returned by its getter.
 */
package au.com.nordalix.library.branding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.nordalix.library.R;

public class audiopod_configuration extends Fragment {

	/**
	 * Filled in onActivityCreated from getFragmentManager(), so it is null before that callback.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Set only by the one-argument constructor or setContainer; stays null when the system
	 * re-creates the fragment through the no-argument constructor.
	 */
	private LinearLayout container;

    private TextView tvSliderTopOffsetY;
    private SeekBar sbSliderTopOffsetY;

    private TextView tvSliderBottomOffsetY;
    private SeekBar sbSliderBottomOffsetY;

    private TextView tvSliderCenterOffsetX;
    private SeekBar sbSliderCenterOffsetX;

    private TextView tvHandleCenterOffsetX;
    private	SeekBar sbHandleCenterOffsetX;

    private TextView tvHandleCenterOffsetY;
    private	SeekBar sbHandleCenterOffsetY;

    private TextView tvScoreCenterOffsetx;
    private	SeekBar sbScoreCenterOffsetx;

    private TextView tvScoreFontSize;
    private SeekBar sbScoreFontSize;

    /**
     * The fragment manager re-creates the fragment through this one, e.g. after a rotation.
     */
    public audiopod_configuration()
    {

    }

    /**
     * The layout is kept only in a field, not in the fragment's arguments, so it does not survive
     * a re-creation.
     */
    public audiopod_configuration(LinearLayout container)
    {
     setContainer(container);

    }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment manager adds the returned view to the parent
      // itself; passing the parent still lets the root's layout params resolve.
      View mainView = inflater.inflate(R.layout.audiopod_configuration, container, false);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        fragmentManager = getFragmentManager();

        // Each lookup searches the view returned by onCreateView; an id absent from the layout
        // gives null, and each cast requires the id to name a TextView.
        tvSliderTopOffsetY = (TextView)getView().findViewById(R.id.tvSliderTopOffsetY);
        tvSliderBottomOffsetY = (TextView)getView().findViewById(R.id.tvSliderBottomOffsetY);
        tvSliderCenterOffsetX = (TextView)getView().findViewById(R.id.tvSliderCenterOffsetX);
        tvScoreCenterOffsetx = (TextView)getView().findViewById(R.id.tvScoreCenterOffsetX);
        tvHandleCenterOffsetX = (TextView)getView().findViewById(R.id.tvHandleCenteroffsetX);
        tvHandleCenterOffsetY = (TextView)getView().findViewById(R.id.tvHandleCenterOffsetY);
        tvScoreFontSize = (TextView)getView().findViewById(R.id.tvScoreFontSize);


        // The SeekBar ids follow no single pattern (sbSliderTopOffset, sbSliderbottomOffsetY,
        // SBHandleCenterOffsetX), so each must match the layout resource exactly.
        sbSliderTopOffsetY = (SeekBar)getView().findViewById(R.id.sbSliderTopOffset);
        sbSliderBottomOffsetY = (SeekBar)getView().findViewById(R.id.sbSliderbottomOffsetY);
        sbSliderCenterOffsetX = (SeekBar)getView().findViewById(R.id.sbSliderCenterOffsetX);
        sbScoreCenterOffsetx = (SeekBar)getView().findViewById(R.id.sbScoreCenterOffsetX);
        sbHandleCenterOffsetX = (SeekBar)getView().findViewById(R.id.SBHandleCenterOffsetX);
        sbHandleCenterOffsetY = (SeekBar)getView().findViewById(R.id.SBHandleCenterOffsetY);
        sbScoreFontSize = (SeekBar)getView().findViewById(R.id.sbScoreFontSize);

    }

    public LinearLayout getContainer()
    {
        return container;
    }

    public void setContainer(LinearLayout containerv)
    {
        container = containerv;
    }
}
