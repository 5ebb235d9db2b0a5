/*
 * Binds channels from a channels data manager to list rows. Each row shows the trimmed channel
 * name, a logo fetched by an image loader from the branding files directory, and a disabled radio
 * button that is checked when the data manager has a survey for that channel. The constructor
 * loads application content once, and every row later takes its survey-available or no-survey
 * caption from it. Each row is inflated once and then reused through a holder kept in the view's
 * tag.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.utilities.ImageLoader;

import java.util.ArrayList;

public class ChannelArrayAdapter extends ArrayAdapter<Channels.Channel>
		implements IApplicationContent {
	private final Activity context;
	/**
	 * getView reads rows from this list by position. It is filled by a second call to the data
	 * manager, after the superclass constructor received its own result.
	 */
	private ArrayList<Channels.Channel> channels;
	private String _databasename;

	private ImageLoader imgLoader = null;
	private IApplicationView _view = null;
	private ApplicationContentManager ACM = null;

	private ChannelsDataManager _CDM;

	public static class ViewHolder {
		public long channelid;
		public TextView text;
		public ImageView image;
		public RadioButton radio;
		public ProgressBar waitcursor;

		public int backgroundColor;

		public void displaywaitcursor() {
			waitcursor.setVisibility(View.VISIBLE);

		}
	}

	public ChannelArrayAdapter(ListActivity mContext,
			ChannelsDataManager CDM, IApplicationView view,
			String databasename) throws Exception {
		// The superclass gets the row layout and a channel list. This call must come first in the
		// constructor, so it calls the data manager directly instead of using a field.
		super(mContext, R.layout.channeladapterview, CDM.ChannelAdapter());

		_CDM = CDM;

		context = mContext;

		set_databasename(databasename);
		set_view(view);

		// The content manager must be loaded before any row is bound, because getView reads the
		// ChannelsPage captions from it.
		ACM = new ApplicationContentManager(this);
		ACM.Load();

		channels = CDM.ChannelAdapter();

		imgLoader = new ImageLoader(LibApp.getContext(),
				LibConstants.BRANDINGFILESDIR);

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.channeladapterview, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.channelname);
			viewHolder.image = (ImageView) rowView
					.findViewById(R.id.channellogo);
			viewHolder.radio = (RadioButton) rowView
					.findViewById(R.id.surveyavailable);
			// The radio button is disabled so it only reports survey state and cannot be toggled
			// by a tap.
			viewHolder.radio.setEnabled(false);

			viewHolder.waitcursor = (ProgressBar) rowView
					.findViewById(R.id.loadingcursor);
			rowView.setTag(viewHolder);
		}
		// The loading panel is looked up on every bind, because the holder does not keep it.
		final RelativeLayout loadingpanel = (RelativeLayout) rowView
				.findViewById(R.id.loadingPanel);
		// Position is expected to lie within the list; a position past its size throws here.
		Channels.Channel channel = channels.get(position);

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// This line is outside the try below, so a null name throws out of getView.
		holder.text.setText(channel.Name.trim());
		holder.channelid = channel.Id;

		final int loader = R.drawable.loader;

		try {
			loadingpanel.setVisibility(View.VISIBLE);
			// An empty LogoUrl skips loading and clears the image a recycled row last showed. A
			// null LogoUrl throws, and the catch below absorbs it.
			if (channel.LogoUrl.length() != 0)
				imgLoader.DisplayImage(channel.LogoUrl, loader, holder.image);
			else
				holder.image.setImageDrawable(null);
		} catch (Exception ex) {
			// Stack traces print only when the Debug boolean resource is true; otherwise a logo
			// failure leaves the row without any message.
			if (LibApp.getContext().getResources()
					.getBoolean(R.bool.Debug) == true)
				ex.printStackTrace();
		}
		 
		// The panel is hidden again before getView returns, whatever happened with the logo.
		loadingpanel.setVisibility(View.GONE);

		// Every bind does one survey lookup for the channel.
		if (hasChannelgotSurveys(channel.Id)) {
			holder.radio.setChecked(true);
			holder.radio.setText(ACM.ChannelsPage.SurveyAvailable);
		} else {
			holder.radio.setChecked(false);
			holder.radio.setText(ACM.ChannelsPage.NoSurvey);
		}

		return rowView;
	}

	/**
	 * Returns true exactly when the data manager finds a survey for the id, and false when it
	 * returns null.
	 */
	public boolean hasChannelgotSurveys(long channelid) {
		boolean result = false;
 

		Surveys.Survey survey = _CDM.getSurveyforChannel(channelid);

		if (survey != null)
			result = true;
		else
			result = false;

		return result;
	}

	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {

	}

	public String get_databasename() {
		return _databasename;
	}

	public void set_databasename(String _databasename) {
		this._databasename = _databasename;
	}

	public IApplicationView get_view() {
		return _view;
	}

	public void set_view(IApplicationView _view) {
		this._view = _view;
	}

}
