package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quarolor.cedarc.R;

import app.callback.AnswerCallback;

import java.util.ArrayList;

/**
 * Shows each option string as a toggle button and passes the chosen text to the callback.
 */
public class OptionAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<String> options;
	public AnswerCallback callback;
	/** Whether each option, by position, is chosen, so a recycled button shows its own option's state. */
	public boolean[] chosen;

	public OptionAdapter(Context context, ArrayList<String> options,
			AnswerCallback callback) {
		this.context = context;
		this.options = options;
		this.callback = callback;
		this.chosen = new boolean[options.size()];
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the option string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OptionHolder holder;

		// 如果 convertView 為空
		if (convertView == null)
		{
			// 透過 LayoutInflator 將 Layout 填入至 View 中
			LayoutInflater inflater =LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.composition_option, null);

			// 印出每筆資訊
			holder = new OptionHolder();
			holder.toggle =(ToggleButton) convertView.findViewById(R.id.btnOption);

			// 在 View 中放入此 OptionHolder 對象
			convertView.setTag(holder);
		}else
		{
			// 取得此 View 之 OptionHolder
			holder = (OptionHolder) convertView.getTag();
		}

		holder.toggle.setText(options.get(position));
		// The old listener is dropped before the button takes this option's state, so restoring it
		// reports nothing.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(chosen[position]);
		holder.toggle.setClickable(!chosen[position]);
		// The listener is replaced on every bind, so a recycled button never keeps the previous
		// row's listener.
		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// An undo unchecks the button, which frees its option here too.
				chosen[position] = isChecked;
				// Only a change to checked is reported. After that the button stops taking clicks,
				// so a tap cannot uncheck it.
				if(isChecked)
				{
					// Sends the button's visible text, not its position.
					callback.onWordSelected(buttonView.getText().toString());
					buttonView.setClickable(false);
				}
			}
		});

		return convertView;
	}

	public static class OptionHolder
	{
		public ToggleButton toggle;
	}
}
