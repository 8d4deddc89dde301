/*
 * Supplies a list view with one text row per ListEntry, each showing the entry's name. getView
 * inflates main_items only when no row is offered for reuse. It keeps the label in an
 * ItemListHolder stored as the row's tag, and on reuse reads the holder back, so each bind only
 * sets the text. getItem returns the ListEntry at the position, and getItemId returns the position
 * itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarolor.cedarc.R;

import model.ListEntry;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter{

	public Context context;
	/**
	 * The caller's list is kept as passed in, and getCount and getView read it on every call.
	 */
	public ArrayList<ListEntry> items;

	public ItemListAdapter(Context context, ArrayList<ListEntry> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemListHolder holder;

        // 如果 convertView 為空
        if (convertView == null)
        {
            // 透過 LayoutInflator 將 Layout 填入至 View 中
            LayoutInflater inflater =LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.main_items, null);

            // 印出每筆資訊
            holder = new ItemListHolder();
            holder.label =(TextView) convertView.findViewById(R.id.txtItem);

            // 在 View 中放入此 ItemListHolder 對象
            convertView.setTag(holder);
        }else
        {
            // 取得此 View 之 ItemListHolder
            holder = (ItemListHolder) convertView.getTag();
        }

       	holder.label.setText(items.get(position).name);

        return convertView;
	}
	
	public class ItemListHolder
    {
        public TextView label;
    }
}
