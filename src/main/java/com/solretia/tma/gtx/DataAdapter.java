/*
 * Shows rating rows, each a HashMap, as list rows with an item name and up to three radio buttons.
 * getView parses a row's "integrals" value as a JSON array and labels the buttons with each
 * entry's "integral". Checking a button writes that entry's value back into the row's map under
 * "integral". The same key decides which button is rechecked when the row is drawn again.
 */
package com.solretia.tma.gtx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

class DataAdapter extends BaseAdapter {
    /**
     * Rows are edited in place: the check listener adds or replaces "integral" in these maps, so
     * this list is both the display source and the record of choices.
     */
    private List<HashMap> myList;
    private Context myContext;


    public DataAdapter(Context context, List<HashMap> list) {
        myContext = context;
        myList = list;
    }


    public int getCount() {
        return myList.size();
    }

    public Object getItem(int position) {
        return myList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller reads every choice written by the
     * radio listeners.
     */
    public List<HashMap> listMap() {
        return myList;
    }


    /**
     * A recycled convertView carries its ViewHolder as its tag, so the view lookups run only when
     * a row view is first inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ViewHolder rowHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext).inflate(R.layout.activity_start_list_item, null);

            holder = new ViewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.textview);
            holder.radiogroup = (RadioGroup) convertView.findViewById(R.id.radiogroup1);
            holder.radio1 = (RadioButton) convertView.findViewById(R.id.radiobutton1);
            holder.radio2 = (RadioButton) convertView.findViewById(R.id.radiobutton2);
            holder.radio3 = (RadioButton) convertView.findViewById(R.id.radiobutton3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textview.setText(myList.get(position).get("itemName").toString());
        // Final because the check listener captures it to map a button's label back to the entry's
        // raw value.
        final List<HashMap> integralsList = JSON.parseArray(myList.get(position).get("integrals").toString(), HashMap.class);
        // Blanks all labels first, so a recycled row with fewer than three entries shows no labels
        // left over from another position.
        for (RadioButton radio : new RadioButton[]{holder.radio1, holder.radio2, holder.radio3}) radio.setText("");
        // Entries 0 and 1 fill the first two buttons and every later entry overwrites the third.
        // With four entries, the third button ends up showing the fourth value.
        for (int i = 0; i < integralsList.size(); i++) {
            if (i == 0) {
                holder.radio1.setTextSize(13);
                holder.radio1.setText(integralsList.get(i).get("integral").toString());
            } else if (i == 1) {
                holder.radio2.setTextSize(13);
                holder.radio2.setText(integralsList.get(i).get("integral").toString());
            } else {
                holder.radio3.setTextSize(13);
                holder.radio3.setText(integralsList.get(i).get("integral").toString());
            }
        }

        // The reset runs while the previous binding's listener is still attached. It reports
        // checkedId -1, which matches no button id, so no map is changed.
        holder.radiogroup.clearCheck();
        rowHolder = holder;
        // Stores the matching entry's raw value, not its text, so the type parsed from JSON is
        // kept.
        holder.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rowHolder.radio2.getId()) {
                    for (int i = 0; i < integralsList.size(); i++) {
                        if (integralsList.get(i).get("integral").toString().equals(rowHolder.radio2.getText().toString())) {
                            myList.get(position).put("integral", integralsList.get(i).get("integral"));
                        }
                    }
                }
                if (checkedId == rowHolder.radio1.getId()) {
                    for (int i = 0; i < integralsList.size(); i++) {
                        if (integralsList.get(i).get("integral").toString().equals(rowHolder.radio1.getText().toString())) {
                            myList.get(position).put("integral", integralsList.get(i).get("integral"));
                        }
                    }
                }
                if (checkedId == rowHolder.radio3.getId()) {
                    for (int i = 0; i < integralsList.size(); i++) {
                        if (integralsList.get(i).get("integral").toString().equals(rowHolder.radio3.getText().toString())) {
                            myList.get(position).put("integral", integralsList.get(i).get("integral"));
                        }
                    }
                }
            }
        });
        // Compares each label with String.valueOf of the stored value. With nothing stored that is
        // "null", which an empty label never equals. The new listener is already set, so
        // rechecking writes the same value again.
        for (RadioButton radio : new RadioButton[]{holder.radio1, holder.radio2, holder.radio3}) {
            if (radio.getText().toString().equals(String.valueOf(myList.get(position).get("integral")))) radio.setChecked(true);
        }


        return convertView;
    }

    class ViewHolder {
        TextView textview;
        RadioGroup radiogroup;
        RadioButton radio1;
        RadioButton radio2;
        RadioButton radio3;
    }


}
