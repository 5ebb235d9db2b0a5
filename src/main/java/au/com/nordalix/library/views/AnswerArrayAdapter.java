/*
 * Binds a list of Choice records to rows that each show the choice name and a checkbox. A new row
 * is inflated only when no recycled convertView is supplied, and its TextView and CheckBox are
 * cached in a ViewHolder stored as the row's tag. Each bind sets the text, records the choice id
 * and ticks the box exactly when that id is in the selection list passed in by the caller. The
 * adapter also reports whether a channel has a survey in the database it was given.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Choice;
import au.com.nordalix.library.R;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.SurveysDataManager;
import au.com.nordalix.library.utilities.IntegerArrayList;

import java.util.ArrayList;

public class AnswerArrayAdapter extends ArrayAdapter<Choice> {
	private final Activity context;
	private final ArrayList<Choice> choices;
	private IntegerArrayList _selectlist =null;
	private IApplicationView _view = null;
	private String _databasename = null;

	
	public AnswerArrayAdapter(Activity mcontext, ArrayList<Choice> choices, IApplicationView view, IntegerArrayList selectlist, String databasename){
		super(mcontext, R.layout.multipleansweradapterview, choices);
		this.context = mcontext;
		this._selectlist = selectlist;
		this._view = view;
		_databasename = databasename;
		
		this.choices = choices;
	}
	
	  // populate thre content of a view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    
	    // Inflating only when convertView is null reuses rows that have scrolled off screen; a
	    // reused row carries its old tick, which the bind step below always overwrites.
	    if (rowView == null) {
	      LayoutInflater inflater = context.getLayoutInflater();
	      rowView = inflater.inflate(R.layout.multipleansweradapterview, null);
	      
	      // configure view holder
	      ViewHolder viewHolder = new ViewHolder();
	      viewHolder.text         = (TextView) rowView.findViewById           (R.id.questiontext);
	      viewHolder.checkbox     = (CheckBox) rowView.findViewById           (R.id.checkBox1);

	      // reset the checkbox state
	      viewHolder.checkbox.setEnabled(true);
	      viewHolder.checkbox.setChecked(false);
 	        
	      rowView.setTag(viewHolder);
	    }

	    // fill data
	    ViewHolder holder = (ViewHolder) rowView.getTag();
	    Choice choice = choices.get(position);
	    holder.text.setText(choice.Name.trim());
	    holder.choiceid = choice.Id;
	    
	    // Both branches set the state explicitly, because a recycled row would otherwise keep the
	    // tick of the choice it showed before.
	    if(_selectlist.Contains((int)holder.choiceid)) holder.checkbox.setChecked(true);
	    else holder.checkbox.setChecked(false);

	    return rowView;
	}
	
	 public static class ViewHolder {
		    public TextView text;
		    public CheckBox checkbox;
		    public long 	choiceid;
	 }
	 
	/**
	 * Opens a data manager on this adapter's database name and returns true when
	 * getSurveyforChannel yields any non-null result for the channel id.
	 */
	public boolean hasChannelgotSurveys(long  _channelid){
		boolean result = false;
		
		SurveysDataManager  SDM = new SurveysDataManager(_databasename);	
		if(SDM.getSurveyforChannel(_channelid) != null) result = true; 
		 
		
		return result;
	}
}
