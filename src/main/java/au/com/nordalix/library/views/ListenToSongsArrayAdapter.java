/*
 * Binds audio tracks to list rows showing artist, title and a play or stop icon. The position
 * passed to setcurrentlyplaying is drawn with the selected colours and the stop icon. Other rows
 * get the play icon and a transparent background. Each row's holder also records its position, its
 * file name and a Playing flag, which the list activity's click handler reads and changes.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedImageView;
import au.com.nordalix.library.interfaces.IApplicationView;

import java.util.ArrayList;

public class ListenToSongsArrayAdapter extends ArrayAdapter<AudioTrack> {
	private final Activity context;
	private IApplicationView _view = null;
	private String _currentChannel = "";
	private final ArrayList<AudioTrack> Songs;
	/**
	 * -1 means no row is marked, because positions start at 0.
	 */
	private int mcurrentlyplaying = -1;

	static class ViewHolder {
		public TextView Artistname;
		public TextView Songname;
		public BrandedImageView playbutton;

		/**
		 * These holder fields carry row state for the click handler, which finds the holder
		 * through the row's tag.
		 */
		public int position = 0;
		public boolean Playing = false;
		public String filename = "";
		public int backgroundcolor = Color.WHITE;
	}

	public ListenToSongsArrayAdapter(ListActivity mContext,
			ArrayList<AudioTrack> ar, IApplicationView view,
			String currentChannel) {
		super(mContext, R.layout.songadapterview, ar);
		context = mContext;
		set_currentChannel(currentChannel);
		_view = view;

		Songs = ar;
	}

	/**
	 * Only stores the position; rows change when they are next bound.
	 */
	public void setcurrentlyplaying(int position) {
		mcurrentlyplaying = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.songadapterview, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.Artistname = (TextView) rowView
					.findViewById(R.id.artistname);
			viewHolder.Songname = (TextView) rowView.findViewById(R.id.songname);
			viewHolder.playbutton = (BrandedImageView) rowView
					.findViewById(R.id.playbutton);

			viewHolder.Songname.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.Playing = false;
			rowView.setTag(viewHolder);
		}

		AudioTrack track = Songs.get(position);

		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.Artistname.setText(track.Artist.trim());
		// Colours come from the application view's context, so the view passed in must not be
		// null. The artist colour is reset here on every bind, before the playing check.
		holder.Artistname.setTextColor(_view.getContext().getResources()
				.getColor(R.color.songtext));
		holder.Songname.setText(track.Title);
		holder.position = position;
		holder.filename = track.Filename;
		// Example: after setcurrentlyplaying(2), row 2 gets Playing true, the selected artist
		// colour, the selected background and the stop icon, while rows 0 and 1 get the play icon.
		if (position == mcurrentlyplaying) {
			holder.Playing = true;
			holder.Artistname.setTextColor(_view.getContext().getResources()
					.getColor(R.color.artistselectedtext));
			holder.backgroundcolor = _view.getContext().getResources()
					.getColor(R.color.songselectedbackground);

			rowView.setBackgroundColor(holder.backgroundcolor);
		} else {
			holder.Playing = false;
		}

		// A recycled row that last showed the playing track is reset here to a transparent
		// background and the play icon.
		if (holder.Playing == false) {
			try {
				// A failed icon load is printed and the row is still returned.
				holder.playbutton.Load("musicplayer/icon_play.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.Songname.setBackgroundColor(Color.TRANSPARENT);
			rowView.setBackgroundColor(Color.TRANSPARENT);
			rowView.setTag(holder);
		} else {
			try {
				holder.playbutton.Load("musicplayer/icon_stop.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.Playing = true;

		}

		rowView.setTag(holder);
		return rowView;
	}

	public String get_currentChannel() {
		return _currentChannel;
	}

	public void set_currentChannel(String _currentChannel) {
		this._currentChannel = _currentChannel;
	}
}
