/*
 * Backs one grid page of emoticons, where each item's name is looked up at runtime as both a
 * drawable and a string resource in the app package. Missing resources leave an empty image or
 * caption instead of failing. A tap on a cell forwards its image view, this adapter's page number
 * and the position within this page's list to KeyClickListener.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.model.data.ChatResponseData;

import java.util.List;

public class EmoticonsGridAdapter extends BaseAdapter {
    private Context context;
    private List<ChatResponseData> emoticons;
    private int pageNumber; //当前页码
    private KeyClickListener keyListener;

    public EmoticonsGridAdapter(Context context, List<ChatResponseData> emoticons, int pageNumber, KeyClickListener listener) {
        this.context = context;
        this.emoticons = emoticons;
        this.pageNumber = pageNumber;
        this.keyListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled cell is reused as is; every field is reset below so no value from its
        // previous item remains.
        if (convertView == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_expression, null);
        } else {
            view = convertView;
        }
        // The item name serves as the resource entry name for both lookups below.
        final String name = emoticons.get(position).getName();
        View line = view.findViewById(R.id.item_expression);
        final ImageView expressionView = (ImageView) view.findViewById(R.id.expression);
        TextView expDecView = (TextView) view.findViewById(R.id.exp_dec);
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource has that name. In that case the image is
        // cleared.
        int drawableId= res.getIdentifier(context.getPackageName() + ":drawable/" + name,null,null);
        if (drawableId > 0) {
            expressionView.setImageResource(drawableId);
        } else {
            expressionView.setImageDrawable(null);
        }
        // Same lookup for the caption; it is cleared when no string with that name exists.
        int strId = res.getIdentifier(context.getPackageName()+":string/" + name,null,null);
        if (strId > 0) {
            expDecView.setText(strId);
        } else {
            expDecView.setText("");
        }
        // Set on every bind because a recycled cell would otherwise report the position it had
        // before.
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyListener != null) {
                    // The page number fills both the pageNumber and page arguments.
                    keyListener.keyClickedIndex(expressionView, pageNumber, pageNumber, position);
                }
            }
        });
        return view;
    }

    public void setKeyClickListener(KeyClickListener mKeyClickListener) {
        // onClick reads this field at tap time, so a replacement takes effect on existing cells as
        // well.
        this.keyListener = mKeyClickListener;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the name rather than the data object, matching the key used for the resource
        // lookups.
        return emoticons.get(position).getName();
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position.
        return arg0;
    }

    public int getPageNumber() {
        return pageNumber;
    }


    public interface KeyClickListener {
        void keyClickedIndex(ImageView imageView, int pageNumber, int page , int position);
    }
}
