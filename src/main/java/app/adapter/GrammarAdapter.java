/*
 * Shows one two-choice grammar row per GrammarItem: its point, radio buttons labelled first and
 * second, and an O or X icon. Each row's choice is kept by position in the static selections list,
 * which the constructor fills with empty strings. getView restores the choice from that list, and
 * the group's listener stores the checked button's text back. The icon is visible only for
 * answered items, and its image comes from the item's correct flag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarolor.cedarc.R;

import model.GrammarItem;

import java.util.ArrayList;

public class GrammarAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<GrammarItem> items;
	/**
	 * Static, so every instance shares it, and each constructor call replaces it with a list of
	 * empty strings, one per item.
	 */
	public static ArrayList<String> selections;

	public GrammarAdapter(Context context, ArrayList<GrammarItem> items) {
		this.context = context;
		this.items = items;
		
		selections = new ArrayList<String>();
		for(int i = 0; i < this.items.size(); i++)
			selections.add("");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GrammarItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GrammarHolder holder;

		// 如果 convertView 為空
		if (convertView == null)
		{
			// 透過 LayoutInflator 將 Layout 填入至 View 中
			LayoutInflater inflater =LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.grammar_list_row, null);

			// 印出每筆資訊
			holder = new GrammarHolder();
			holder.questionNumber =(TextView) convertView.findViewById(R.id.tvQuestionNumber);
			holder.option1 =(RadioButton) convertView.findViewById(R.id.rbOp1);
			holder.option2 =(RadioButton) convertView.findViewById(R.id.rbOp2);
			holder.icon =(ImageView) convertView.findViewById(R.id.ivXO);
			holder.optionGroup =(RadioGroup) convertView.findViewById(R.id.options);

			// 在 View 中放入此 GrammarHolder 對象
			convertView.setTag(holder);
		}else
		{
			// 取得此 View 之 GrammarHolder
			holder = (GrammarHolder) convertView.getTag();
		}

		// 使用 SetText(如下所示) 或 ImageResource(如下所示) 設定圖片
		holder.questionNumber.setText(items.get(position).point + "");
		holder.option1.setText(items.get(position).first);
		holder.option2.setText(items.get(position).second);
		// A recycled row shows this position's choice, or none. The old listener is dropped first,
		// so restoring the choice records nothing.
		holder.optionGroup.setOnCheckedChangeListener(null);
		String selection = selections.get(position);
		// Example: an empty selection clears the group with -1; a selection equal to first checks
		// rbOp1; any other text, such as second, checks rbOp2.
		holder.optionGroup.check(selection.isEmpty() ? -1 : selection.equals(items.get(position).first) ? R.id.rbOp1 : R.id.rbOp2);
		holder.optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {        
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
				// Stores the button's label, so each entry holds the item's first, its second, or
				// the initial empty string.
				GrammarAdapter.selections.set(position, checkedRadioButton.getText().toString());
			}
		});
		
		// INVISIBLE keeps the icon's space, so rows stay aligned whether or not an item is
		// answered.
		if(items.get(position).answered) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// The image is chosen even when hidden, so it already matches correct once the icon
		// becomes visible.
		holder.icon.setImageResource(items.get(position).correct ? R.drawable.ceda_o_icon : R.drawable.ceda_x_icon);
		return convertView;
	}

	public class GrammarHolder
	{
		public ImageView icon;
		public TextView questionNumber;
		public RadioButton option1;
		public RadioButton option2;
		public RadioGroup optionGroup;
	}
}
