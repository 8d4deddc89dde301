/*
 * Shows one fill-in-the-blank row per FillBlankItem: its number, an answer field and an O or X
 * icon. Typed answers live in the static answers list, one entry per position, which the
 * constructor fills with empty strings. getView loads each row's field from that list, and the
 * row's editor listener writes the text back when Enter or Done is pressed. The icon is visible
 * only for answered items, and its image comes from the item's correct flag.
 */
package app.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedarc.R;

import model.FillBlankItem;

import java.util.ArrayList;

public class FillBlankAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<FillBlankItem> items;
	/**
	 * Static, so every instance shares it, and each constructor call replaces it with a fresh list
	 * of empty answers sized to its items.
	 */
	public static ArrayList<String> answers;

	public FillBlankAdapter(ArrayList<FillBlankItem> items, Context context) {
		this.items = items;
		this.context = context;
		
		answers = new ArrayList<String>();
		for(int i = 0; i < this.items.size(); i++)
			answers.add("");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FillBlankItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FillBlankHolder holder;

		// 如果 convertView 為空
		if (convertView == null)
		{
			// 透過 LayoutInflator 將 Layout 填入至 View 中
			LayoutInflater inflater =LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.fib_list_row, null);

			// 印出每筆資訊
			holder = new FillBlankHolder();
			holder.questionNumber =(TextView) convertView.findViewById(R.id.tvQuestionNumber);
			holder.answerInput =(EditText) convertView.findViewById(R.id.etAnswer);
			holder.icon =(ImageView) convertView.findViewById(R.id.ivXO);

			// 在 View 中放入此 FillBlankHolder 對象
			convertView.setTag(holder);
		}else
		{
			// 取得此 View 之 FillBlankHolder
			holder = (FillBlankHolder) convertView.getTag();
		}

		// 使用 SetText(如下所示) 或 ImageResource(如下所示) 設定圖片
		holder.questionNumber.setText(items.get(position).value + "");
		// A recycled row shows this position's saved answer, not the text of the row it last showed.
		holder.answerInput.setText(answers.get(position));
		// Labels the enter action; the listener below treats both the Enter key and the Done
		// action as confirming the answer.
		holder.answerInput.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
		holder.answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
			@Override       
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
				// event is null for actions sent by the keyboard's action button, so Done is
				// recognised through actionId, and the null check keeps getKeyCode from being
				// called on it.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					// Only here is the field's text copied into answers, at the position this row
					// was bound to.
					FillBlankAdapter.answers.set(position, v.getText().toString());
					
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard, which hides it while it is showing.
					imm.toggleSoftInput(0, 0);
				}
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false; 
            }
        });
		
		// INVISIBLE keeps the icon's space, so rows line up whether or not an item is answered.
		if(items.get(position).answered) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// The image is set even while hidden, so it already matches correct when answered makes it
		// visible.
		holder.icon.setImageResource(items.get(position).correct ? R.drawable.ceda_o_icon : R.drawable.ceda_x_icon);

		return convertView;
	}

	public class FillBlankHolder
	{
		public ImageView icon;
		public TextView questionNumber;
		public EditText answerInput;
	}
}
