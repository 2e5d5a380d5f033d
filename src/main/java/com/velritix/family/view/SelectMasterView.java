/*
 * Gallery of MasterDetail items built on CustomGalleryViewBase. It supplies the item layout, the
 * initially selected item from AccountUtil.getCurrentMaster, and the row binding. Items match by
 * id, and a Holders.MasterHolder cached in each row's tag holds the row's views. The inherited
 * isSmallIcon flag picks the small or big avatar. All three background setters apply to the
 * inherited mHsLayoutMaster.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.MLog;

public class SelectMasterView extends CustomGalleryViewBase<MasterDetail>{
    public SelectMasterView(Context context) {
        this(context, null);
    }

    public SelectMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_master;
    }

    @Override
    public MasterDetail getInitSelectedItem() {
        return AccountUtil.getCurrentMaster();
    }


    @Override
    public boolean isCurrentSelectedItem(MasterDetail itemData, MasterDetail selectedItemData) {
        // A null on either side is never a match. Otherwise ids are compared with
        // TextUtils.equals, which treats two null ids as equal.
        return itemData != null
                && selectedItemData != null
                && TextUtils.equals(selectedItemData.getId(), itemData.getId());
    }

    @Override
    public void updateView(View view, MasterDetail data) {
        // getItemHolder creates and tags a holder when the row has none, so this cast gets a
        // MasterHolder.
        Holders.MasterHolder holder= (Holders.MasterHolder) getItemHolder(view);
        MLog.logd("masterdetail item name is:"+data.getName());
        holder.titleTV.setText(data.getName());
        // Every item gets the same avatar image; only its size depends on isSmallIcon.
        if(isSmallIcon){
            holder.avaterIV.setImageResource(R.drawable.avatar_roobo_small);
        }else{
            holder.avaterIV.setImageResource(R.drawable.avatar_roobo_big);
        }
        holder.data=data;
        view.setTag(holder);
    }

    @Override
    public Holders.GalleryHolderBase<MasterDetail> getItemHolder(View view) {
        // A holder is built once per row view and reused each time the row is rebound.
        Holders.MasterHolder holder= (Holders.MasterHolder) view.getTag();
        if(holder==null){
            holder=new Holders.MasterHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public boolean needAdd() {
        return true;
    }

    @Override
    public void refleshItemView(boolean isSmallIcon, View view) {

    }

    public void setSmallIcon(boolean isSmallIcon){
        // Only stores the flag. Rows already bound keep their avatar until updateView runs for
        // them again.
        this.isSmallIcon=isSmallIcon;
    }

    public void setViewBackground(Drawable background){
            mHsLayoutMaster.setBackgroundDrawable(background);
    }

    public void setViewBackground(int color){
        mHsLayoutMaster.setBackgroundColor(color);
    }

    public void setViewBackgroundResource(int res){
        mHsLayoutMaster.setBackgroundResource(res);
    }


    @Override
    public void updateOnlineState() {
        super.updateOnlineState();
    }
}
