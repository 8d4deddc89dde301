/*
 * Supplies a list view with one text row per CardItem, each showing the item's name. getView
 * inflates main_items only when the list passes no row to reuse. It keeps the label in a
 * DataItemHolder stored as the row's tag, and on reuse reads the holder back, so each bind only
 * sets the text. getItem returns the CardItem at the position, and getItemId returns the position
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

import model.CardItem;

import java.util.ArrayList;

public class DataItemAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The caller's list is kept as passed in, and getCount and getView read it on every call.
	 */
	public ArrayList<CardItem> items;

	public DataItemAdapter(Context context, ArrayList<CardItem> items) {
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
		DataItemHolder holder;

        // 如果 convertView 為空
        if (convertView == null)
        {
            // 透過 LayoutInflator 將 Layout 填入至 View 中
            LayoutInflater inflater =LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.main_items, null);

            // 印出每筆資訊
            holder = new DataItemHolder();
            holder.label =(TextView) convertView.findViewById(R.id.txtItem);

            // 在 View 中放入此 DataItemHolder 對象
            convertView.setTag(holder);
        }else
        {
            // 取得此 View 之 DataItemHolder
            holder = (DataItemHolder) convertView.getTag();
        }

       	holder.label.setText(items.get(position).name);

        return convertView;
	}
	
	public class DataItemHolder
    {
        public TextView label;
    }
}
