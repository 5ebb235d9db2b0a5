/*
 * Fills list rows from a list of audio tracks, each row showing artist, title and a branded toggle
 * play button whose tag holds the track's file name. Rows are inflated once and their child views
 * cached in a holder kept in the row's tag. Recycled rows are then rebound to the track at the
 * requested position.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedToggleButton;
import au.com.nordalix.library.interfaces.IApplicationView;

import java.util.ArrayList;

public class SongArrayAdapter extends ArrayAdapter<AudioTrack> {
	private final Activity context;
	/**
	 * The same list given to the superclass; getView indexes into it by position.
	 */
	private final ArrayList<AudioTrack> Tracks;
	private IApplicationView _view = null;
	private String _currentChannel;
	
    /**
     * Caches a row's child views so a recycled row skips repeated findViewById lookups.
     */
    static class ViewHolder {
        public TextView Songname;
	    public BrandedToggleButton playbutton;
        public TextView Artistname;
    }
    
  
	public SongArrayAdapter(ListActivity mContext,ArrayList<AudioTrack> ar,IApplicationView view, String currentChannel) {
		        super(mContext, R.layout.songadapterview, ar);
		        _currentChannel="";
		        context = mContext;
		        _view=view;
		        _currentChannel=currentChannel;
		        Tracks=ar;
		    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder will buffer the assess to the individual fields of the row
        // layout

        // Reuse views
        View rowView = convertView;
        if ( rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With no parent passed, the layout root's own layout parameters are not applied at
            // this point.
            rowView = inflater.inflate(R.layout.songadapterview, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            
            viewHolder.Artistname = (TextView) rowView.findViewById(R.id.artistname);
            viewHolder.Songname = (TextView) rowView.findViewById(R.id.songname);
            
	        viewHolder.playbutton = (BrandedToggleButton)rowView.findViewById(R.id.playbutton);
            // A failing Load is only printed, and the row is still built with the button as it is.
            try {
            	viewHolder.playbutton.Load();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // The button starts unchecked; each bind below unchecks it again, so a recycled row
	        // does not keep another track's checked state.
	        viewHolder.playbutton.setChecked(false);

            rowView.setTag(viewHolder);
            
        }
        
        // The loading panel is not cached in the holder, so it is looked up and hidden on every
        // bind.
        RelativeLayout loadingpanel=(RelativeLayout) rowView.findViewById(R.id.loadingPanel);
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.playbutton.setChecked(false);
        AudioTrack track = Tracks.get(position);
        // Artist and Title must be non-null, since both are trimmed before display.
        holder.Artistname.setText(track.Artist.trim());
        holder.Songname.setText(track.Title.trim());
        
	    // The button's tag is rebound each time, so a recycled button always points at the current
	    // track's file.
	    holder.playbutton.setTag(track.Filename);
	    loadingpanel.setVisibility(View.GONE);

        return rowView;
    }

} // class SongArrayAdapter
