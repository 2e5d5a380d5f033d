/*
 * Feeds a pager with two kinds of page: position 0 is an emoticon grid and position 1 is a flow of
 * quick-reply tags. Page 1 first shows its data from pageMap, then asks GetChatResponseTask for 10
 * replies and swaps them in through refreshList. Tapping a tag plays a progress animation on it
 * and sends the reply as a master command, either as an AI action or as text-to-speech.
 * responseList holds what the tags show, pendingList a fetched list not yet shown, and deferUpdate
 * whether that list waits for the update button.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.model.ChatResponseRsp;
import com.velritix.family.model.GetChatResponseReq;
import com.velritix.family.model.SendTTSTextData;
import com.velritix.family.model.data.ChatResponseData;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.GetChatResponseTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.CircularProgressButton;
import com.velritix.family.view.FlowLayout;
import com.velritix.family.view.TagAdapter;
import com.velritix.family.view.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmoticonsPagerAdapter extends PagerAdapter {
    /**
     * Keyed by page position; its size is the page count.
     */
    private Map<Integer, ArrayList<ChatResponseData>> pageMap;
    private Context context;
    private EmoticonsGridAdapter.KeyClickListener keyClickListener;
    /**
     * The grid adapter built for page 0, kept so a later listener change reaches its cells.
     */
    private EmoticonsGridAdapter gridAdapter;
    private TagAdapter tagAdapter;
    private LayoutInflater inflater;
    /**
     * Each distinct non-empty list passed to cacheList, deduplicated with List.equals.
     */
    private List<List<ChatResponseData>> cachedLists;
    private List<ChatResponseData> pageData;
    private List<ChatResponseData> pendingList;
    private List<ChatResponseData> responseList;
    private TagFlowLayout tagLayout;
    /**
     * True when a fetched list sits in pendingList waiting for the update button instead of being
     * shown at once.
     */
    private boolean deferUpdate;
    private TextView expTipView;

    public interface SendEmojiAnimListener {
        void playSendAnim(View view);
    }

    /**
     * Notified with the animation view once a tag's send animation ends.
     */
    private SendEmojiAnimListener emojiAnimListener;

    public EmoticonsPagerAdapter(Context context, Map<Integer, ArrayList<ChatResponseData>> pageMap, EmoticonsGridAdapter.KeyClickListener listener) {
        this.pageMap = pageMap;
        this.context = context;
        this.keyClickListener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cachedLists = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pageMap.size();
    }

    public void setKeyClickListener(EmoticonsGridAdapter.KeyClickListener mKeyClickListener) {
        // Also pushes the listener into the existing grid adapter, whose cells read it at tap
        // time.
        this.keyClickListener = mKeyClickListener;
        if (gridAdapter != null) {
            gridAdapter.setKeyClickListener(mKeyClickListener);
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        pageData = pageMap.get(position);
        View view = null;
        if (position == 0) {
            view = inflater.inflate(R.layout.item_expression_grid, null);
            GridView gridView = (GridView) view.findViewById(R.id.expression_grid);
            // The grid adapter gets the application context rather than the one passed in.
            gridAdapter = new EmoticonsGridAdapter(context.getApplicationContext(), pageData, position, keyClickListener);
            gridView.setAdapter(gridAdapter);
        } else if (1 == position) {
            view = inflater.inflate(R.layout.item_emotions_text, null);
            tagLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout);
            view.findViewById(R.id.update).setOnClickListener(updateClickListener);
            // Set before setupTagFlow because tag views read responseList by position when built
            // and tapped.
            responseList = pageData;
            setupTagFlow(pageData);
            //设置tts高度,若键盘高度大于200
            int keyBoardHeight = AccountUtil.getKeyboardHeight();
            if (keyBoardHeight > 200) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagLayout.getLayoutParams();
                // A keyboard height of 600 gives the tag area a height of 300.
                layoutParams.height = keyBoardHeight / 2;
                tagLayout.setLayoutParams(layoutParams);
            }
            // The fetched replies replace the initial ones once the request succeeds.
            loadResponses(false);
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    public void setOnKeyClickListener(EmoticonsGridAdapter.KeyClickListener mKeyClickListener) {
        // Only changes the field, so only grid adapters created afterwards receive it, unlike
        // setKeyClickListener.
        keyClickListener = mKeyClickListener;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    //表情装载标签布局
    private void setupTagFlow(List<ChatResponseData> list) {
        // Without the layout there is nothing to attach to; page 1 sets it before calling this.
        if (tagLayout == null || list == null) {
            return;
        }
        cacheList(list);
        tagAdapter = new TagAdapter<ChatResponseData>(list) {
            @Override
            public View getView(FlowLayout parent, int position, ChatResponseData data) {
                return createTagView(parent, position, data);
            }

            public View createTagView(FlowLayout parent, int position, final ChatResponseData data) {
                // The icon comes from responseList and the text from the adapter's own item;
                // refreshList passes the same list to both, so they match.
                final ChatResponseData responseData = responseList.get(position);
                View view = inflater.inflate(R.layout.item_emotion, tagLayout, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.voice_flag);
                showEmoji(imageView, responseData.getIcon());
                Holders.EmojiTextHolder holder = new Holders.EmojiTextHolder(view);
                holder.voiceText.setText(data.getName());
                // Copies the content layout's height and width, as Util reports them, onto the
                // progress overlay so it covers the tag exactly.
                int height = Util.getViewHeight(holder.layoutContent);
                int width = Util.getViewWidth(holder.layoutContent);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.emojiTextAnim.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;
                holder.emojiTextAnim.setLayoutParams(layoutParams);
                // The holder is read back by playSendAnim2 to find the tag's overlay.
                view.setTag(holder);
                return view;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Any exception from the lookup, animation or send is caught and printed so a tap
                // cannot crash the view.
                try {
                    ChatResponseData data = responseList.get(position);
                    MLog.logd("EmoticonsPagerAdapter", "快速回复:" + data.getName());
                    playSendAnim2(view);
                    sendTtsText(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void sendTtsText(ChatResponseData data) {
        if (data == null) {
            return;
        }
        String name = data.getName();
        String type = data.getType();
        String content = data.getContent();
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        SendTTSTextData ttsTextData = new SendTTSTextData();
        // The command always targets the current master id from AccountUtil.
        ttsTextData.setMainctl(AccountUtil.getCurrentMasterId());
        // Type "1" sends the reply's content as an AI action; any other type, including null,
        // sends its name for speech.
        if ("1".equals(type)) {
            cmd.setAction("VoiceServer/aiActions");
            ttsTextData.setTodo(content);
        } else {
            cmd.setAction("VoiceServer/textToSpeech");
            ttsTextData.setText(name);
        }
        cmd.setData(ttsTextData);
        OnTaskExecuteListener taskExecuteListener = new OnTaskExecuteListener() {
            @Override
            public void onSucceed(Object o) {
                super.onSucceed(o);
                Toaster.show(R.string.send_success);
            }

            @Override
            public void onFailed(Throwable e) {
                // API errors show the message mapped from their code, falling back to the
                // exception's own description; other failures show the generic send_fail text.
                if (e instanceof ApiException) {
                    ApiException exception = (ApiException) e;
                    int code = exception.getErrorCode();
                    String error = ErrorCodeData.getErrorMsg(code);
                    if (!TextUtils.isEmpty(error)) {
                        Toaster.show(error);
                    } else {
                        Toaster.show(exception.getErrorDesc());
                    }
                } else {
                    Toaster.show(R.string.send_fail);
                }
                super.onFailed(e);
            }
        };
        SendMasterCmdTask task = new SendMasterCmdTask(context, taskExecuteListener);
        // The command runs asynchronously; the toasts above report its result.
        TaskUtils.execute(task, new JuanHttpMasterCmd[]{cmd});
    }

    /**
     * 设置tag条目动画
     */
    private void playSendAnim2(View view) {
        Object tag = view.getTag();
        if (tag instanceof Holders.EmojiTextHolder) {
            final CircularProgressButton animView = ((Holders.EmojiTextHolder) tag).emojiTextAnim;
            if (animView != null) {
                MLog.logd("EmoticonsPagerAdapter", "animView height:" + Util.getViewHeight(animView) + ";width:" + Util.getViewWidth(animView));
                animView.setVisibility(View.VISIBLE);
                // Shows the overlay at progress 50; the end listener hides it, resets it to 0 and
                // only then tells emojiAnimListener.
                animView.setProgress(50);
                animView.setAnimEndListener(new CircularProgressButton.AnimEndListener() {
                    @Override
                    public void animEnd() {
                        animView.setVisibility(View.GONE);
                        animView.setProgress(0);
                        if (emojiAnimListener != null) {
                            emojiAnimListener.playSendAnim(animView);
                        }
                    }
                });
            }
        }
    }

    public void setSendEmojiAnimListener(SendEmojiAnimListener listener) {
        emojiAnimListener = listener;
    }

    //加载快速回复文本
    private void loadResponses(final boolean fromUpdate) {
        GetChatResponseReq rsp = new GetChatResponseReq();
        // Asks for 10 quick replies per fetch.
        rsp.setCount(10);
        OnTaskExecuteListener listener = new OnTaskExecuteListener() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (!fromUpdate) {
                }
            }

            @Override
            public void onSucceed(Object o) {
                super.onSucceed(o);
                ChatResponseRsp responseRsp = (ChatResponseRsp) o;
                if (responseRsp != null) {
                    // The server's description, if any, goes into the tip view whether or not
                    // replies came back.
                    showTip(responseRsp.getDesc());
                    pendingList = responseRsp.getChatResponseDatas();
                    // On an empty result the tags keep whatever they showed before.
                    if (pendingList == null || pendingList.isEmpty()) {
                        Toaster.show(R.string.load_tts_fail);
                    } else {
                        cacheList(pendingList);
                        //fromUpdate为true时暂不刷新,待点击更新时再刷新
                        if (fromUpdate) {
                            deferUpdate = true;
                        } else {
                            deferUpdate = false;
                            refreshList(pendingList);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                Toaster.show(R.string.load_tts_fail);
            }
        };
        GetChatResponseTask task = new GetChatResponseTask(context, listener);
        TaskUtils.execute(task, new GetChatResponseReq[]{rsp});
    }

    /**
     * After an initial load, refreshList has cleared pendingList, so a tap fetches a new batch;
     * only a deferred list is shown without fetching.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pendingList == null || pendingList.isEmpty()) {
                loadResponses(false);
            } else {
                if (deferUpdate) {
                    refreshList(pendingList);
                } else {
                    loadResponses(false);
                }
            }
        }
    };

    private void cacheList(List<ChatResponseData> list) {
        // Empty or null lists are not cached.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!cachedLists.contains(list)) {
            cachedLists.add(list);
        }
    }

    private void refreshList(List<ChatResponseData> list) {
        if (list == null || list.isEmpty()) {
            MLog.logd("EmoticonsPagerAdapter", "update emoji response data is null,break update");
            return;
        }
        // Null until page 1 has been built, so a fetch finishing earlier is dropped here.
        if (tagAdapter == null) {
            MLog.logd("EmoticonsPagerAdapter", "update emoji response adapter is null,break update");
            return;
        }
        responseList = list;
        pageData = list;
        tagAdapter.notifyDataChanged(list);
        tagLayout.onChanged();
        // Cleared so the next update tap fetches a fresh batch instead of showing this list again.
        pendingList = null;
    }

    public void update() {
        // Redraws the tags from responseList without fetching.
        if (responseList != null) {
            tagAdapter.notifyDataChanged(responseList);
            tagLayout.onChanged();
        }
    }

    public void setLayoutExpTip(TextView expTip) {
        this.expTipView = expTip;
    }

    private void showTip(String tip) {
        // An empty tip or unset tip view leaves the current text as it is.
        if (!TextUtils.isEmpty(tip) && expTipView != null) {
            expTipView.setText(tip);
        }
    }

    private void showEmoji(ImageView imageView, String url) {
        // An empty URL leaves the icon's visibility as the layout sets it.
        if (!TextUtils.isEmpty(url) && imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayForNoDefault(url, imageView);
        }
    }
}
