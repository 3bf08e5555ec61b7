/*
 * Lists payment choices as rows of a title and an icon, with the first row styled as a blue
 * header. Tapping row 1, 2 or 3 ends the hosting activity with result code 1 and a pay_result
 * extra naming credit card, FPS or cancel. The context passed in must therefore be an Activity.
 */
package com.lorvelia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.android.R;

public class PaymentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The row count comes from this array; imge is indexed by the same position, so it needs at
     * least as many entries, and index 0 is never read.
     */
    private String[] Title;
    private int[] imge;

    public PaymentAdapter(Context context, String[] title, int[] image) {
        this.mContext = context;
        this.Title = title;
        this.imge = image;
    }

    @Override
    public int getCount() {
        return Title.length;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.payment_row, parent, false);
        ImageView imageview = (ImageView) rowView.findViewById(R.id.imgIcon);
        TextView textview = (TextView) rowView.findViewById(R.id.txtTitle);

        textview.setText(Title[position]);
        // Position 0 is the header: it gets no icon, a blue background and bold white text.
        if (position != 0) {
            imageview.setImageResource(imge[position]);
        }else{
            rowView.setBackgroundColor(Color.BLUE);
            textview.setTextColor(Color.WHITE);
            textview.setTypeface(null, Typeface.BOLD);

        }

        rowView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The final position is captured per row; taps on the header, or on any row beyond
                // 3, fall through to default and do nothing.
                switch (position) {
                    case 1:
                        intent.putExtra("pay_result", "pay_by_creditcard");
                        ((Activity)mContext).setResult(1, intent);
                        ((Activity)mContext).finish();
                        break;
                    case 2:
                        intent.putExtra("pay_result", "pay_by_fps");
                        ((Activity)mContext).setResult(1, intent);
                        ((Activity)mContext).finish();
                        break;
                    case 3:
                        intent.putExtra("pay_result", "pay_by_cancel");
                        ((Activity)mContext).setResult(1, intent);
                        ((Activity)mContext).finish();
                        break;
                    default:
                        break;
                }
            }
        });

        return rowView;
    }

}
