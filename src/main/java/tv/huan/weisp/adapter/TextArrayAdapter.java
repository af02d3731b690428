/*
 * Lists items as text rows using each item's toString, with an optional fixed text size, and draws
 * a bottom marker drawable on one row. The marked row is chosen while rows are bound. It is the
 * first bound row whose position equals categoryIndex, or row 0 when categoryIndex is -1. setList
 * replaces the list read by getCount, getItem and getView, and leaves the list given to
 * ArrayAdapter unchanged.
 */
package tv.huan.weisp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tv.huan.weisp.R;

public class TextArrayAdapter extends ArrayAdapter{
    public static final String TAG = TextArrayAdapter.class.getSimpleName();
    private List adapterList = null;
    private Context mContext;
    private int noFocusColor;
    private Resources resources;
    /**
     * Row to mark on entry; -1 means mark the first row.
     */
    private int categoryIndex;
    /**
     * Cleared by the first matching bind, which picks the marked row once;
     * setFirstEnter(true) re-arms it.
     */
    private boolean isFirstEnter = true;
    /**
     * The row that got the marker; a recycled view shows it only while it holds that row.
     */
    private int markedPosition = -1;
	private int textSize;
    /**
     * The resource goes to ArrayAdapter, but getView inflates its own text layout.
     */
    public TextArrayAdapter(Context context, int resource, List objects,int textSize, int categoryIndex) {
        super(context, resource, objects);
        mContext = context;
        this.categoryIndex = categoryIndex;
        resources = mContext.getResources();
        adapterList = objects;
		this.textSize = textSize;
    }

    public void setFirstEnter(boolean flg){
    	isFirstEnter = flg;
    }
    /**
     * Takes effect only when the view next asks for counts and rows.
     */
    public void setList(List list){
        adapterList = list;
    }
    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if(adapterList == null){
            return 0;
        }else{
            return adapterList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return adapterList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflater.inflate(R.layout.channel_textview_item, null);
        }
        else {
            textView=(TextView) convertView;
        }
        
        if (isFirstEnter) {
			// Example: with categoryIndex 3 the marker is picked only when row 3 is bound; until
			// then isFirstEnter stays true, and after a re-arm markedPosition keeps its old row
			// until a new match.
			if ((categoryIndex == -1 && position == 0)|| categoryIndex == position) {
				Log.d(TAG, "category Index =" + categoryIndex + " position =" + position);
				isFirstEnter = false;
				markedPosition = position;
			}
		}
		// Resource id 0 clears the bottom drawable, which unmarks every other row.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, position == markedPosition ? R.drawable.channel_tag_item_focus_on : 0);
		
        // Zero keeps the layout's text size; any other value is applied in scaled pixels.
        if(textSize != 0){
            textView.setTextSize(textSize);
        }
        textView.setText(adapterList.get(position).toString());
        return textView;
    }
    
   

      }
