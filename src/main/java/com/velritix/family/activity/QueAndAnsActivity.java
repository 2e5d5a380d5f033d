/*
 * Lets the user write a question and answer pair, either new or as an edit of the ResponseListData
 * passed in the intent. The title bar's finish button runs submitResponse, which trims and checks
 * both texts and sends ResponseSaveTask, adding the id in edit mode. On success the cached
 * per-master list in AccountUtil's response map is updated and the screen closes through
 * finishWithResult, which returns 200 after an edit or 201 otherwise. Taps on the two cards or
 * their hint views call switchFocus, which resizes the second card around the active input.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.ResponseSaveReq;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.ResponseListData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.ResponseSaveTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答
 */
public class QueAndAnsActivity extends BaseActivity implements View.OnClickListener {
    // 提问
    private EditText questionInput;
    /**
     * Answer input; switchFocus switches its line limit between 2 and 4.
     */
    private EditText answerInput;

    /**
     * Container whose top margin switchFocus changes; its parent must be a RelativeLayout for the
     * cast there to hold.
     */
    private View secondLayout;
    private View secondCard;
    /**
     * Hint views shown in place of an input while the other input has focus; tapping one moves
     * focus to its input.
     */
    private View questionTextView;
    private View answerTextView;

    // 是否是编辑模式
    private boolean isEditMode;
    /**
     * Item being edited; null in create mode, and its id is both sent with the request and used to
     * find the cached copy.
     */
    private ResponseListData editedResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            editedResponse = (ResponseListData) getIntent().getSerializableExtra("EXTRA_RESPONSELIST_DATA");
            // Edit mode depends only on whether the extra was supplied.
            isEditMode = (editedResponse != null);

            //设置布局文件
            setContentView((R.layout.act_que_and_ans));

            questionInput = (EditText) findViewById(R.id.question);
            answerInput = (EditText) findViewById(R.id.answer);
            secondLayout = findViewById(R.id.layout_second);
            secondCard = findViewById(R.id.second_card_height);
            questionTextView = findViewById(R.id.question_text_view);
            answerTextView = findViewById(R.id.answer_text_view);

            ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
            findViewById(R.id.frist_card_height).setOnClickListener(this);
            secondCard.setOnClickListener(this);
            questionTextView.setOnClickListener(this);
            answerTextView.setOnClickListener(this);

            // 加载用户头像
            ImageLoaderUtils.display(AccountUtil.getCurrentUser().getAvatar(), userAvatar);

            // Both inputs receive Util.setInputFilters with the argument 60.
            Util.setInputFilters(questionInput, 60);
            Util.setInputFilters(answerInput, 60);

            // 编辑模式填充原来的数据
            if (isEditMode) {
                String question = editedResponse.getQuestion();
                String answer = editedResponse.getResponse();

                if (!TextUtils.isEmpty(question)) {
                    questionInput.setText(question);
                    // The cursor is placed after the existing text so editing continues at the
                    // end.
                    questionInput.setSelection(question.length());
                }

                if (!TextUtils.isEmpty(answer)) {
                    answerInput.setText(answer);
                    answerInput.setSelection(answer.length());
                }
            }

            initTitleBar();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records the "diy_edit" analytics event on every resume, not only on first display.
        MobclickAgent.onEvent(this, "diy_edit");
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        if (isEditMode) {
            title.setText(R.string.title_response_edit);
        } else {
            title.setText(R.string.title_response);
        }
        title.setVisibility(View.VISIBLE);

        TextView rightText = (TextView) findViewById(R.id.butn_right);
        rightText.setText(R.string.butn_finish);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        ImageView leftImage = (ImageView) findViewById(R.id.butn_left);
        leftImage.setImageResource(R.drawable.sel_butn_back);
        leftImage.setVisibility(View.VISIBLE);
        // The back arrow, like the system back key, ends through finishWithResult so the caller
        // still gets a result code.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.butn_right:
                    submitResponse();
                    break;

                case R.id.question_text_view:
                case R.id.frist_card_height:
                    switchFocus(true);
                    break;

                case R.id.second_card_height:
                case R.id.answer_text_view:
                    switchFocus(false);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 切换焦点
     *
     * @param isQuestion true-当前焦点在问题
     */
    private void switchFocus(boolean isQuestion) {
        // The params objects are changed in place and reassigned at the end, which makes the views
        // lay out again with the new sizes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondLayout.getLayoutParams();
        ViewGroup.LayoutParams cardHeightParams = secondCard.getLayoutParams();

        if (isQuestion) {
            // Question focus: the second card uses the focus_one margin and height, the question
            // hint hides while the answer hint shows, and the answer is held to 2 lines.
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.diy_card_second_margin_top_focus_one);
            cardHeightParams.height = (int) getResources().getDimension(R.dimen.diy_card_second_height_focus_one);

            questionTextView.setVisibility(View.GONE);
            answerTextView.setVisibility(View.VISIBLE);
            questionInput.requestFocus();
            Util.showInputMethod(this, questionInput);
            answerInput.setMaxLines(2);
        } else {
            // Answer focus uses the focus_two sizes, swaps the hints and allows the answer 4
            // lines.
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.diy_card_second_margin_top_focus_two);
            cardHeightParams.height = (int) getResources().getDimension(R.dimen.diy_card_second_height_focus_two);

            questionTextView.setVisibility(View.VISIBLE);
            answerTextView.setVisibility(View.GONE);
            answerInput.requestFocus();
            Util.showInputMethod(this, answerInput);
            answerInput.setMaxLines(4);
        }

        secondLayout.setLayoutParams(layoutParams);
        secondCard.setLayoutParams(cardHeightParams);
    }

    /**
     * 提交回答
     */
    private void submitResponse() {
        try {
            String question = questionInput.getText().toString();
            String response = answerInput.getText().toString();

            // Two checks: this raw test catches untouched fields, the trimmed test below catches
            // whitespace-only input, e.g. "   " passes here but trims to "" and is rejected.
            if (TextUtils.isEmpty(question) || TextUtils.isEmpty(response)) {
                Toaster.show(R.string.content_can_not_null);
                return;
            }

            final String trimmedQuestion = question.trim();
            final String trimmedResponse = response.trim();

            // 信息为null或空格
            if (TextUtils.isEmpty(trimmedQuestion) || TextUtils.isEmpty(trimmedResponse)) {
                Toaster.show(R.string.content_can_not_null);
                return;
            }

            // The trimmed texts are sent, and the same final copies are later written into the
            // cache.
            final ResponseSaveReq req = new ResponseSaveReq();
            req.setQuestion(trimmedQuestion);
            req.setResponse(trimmedResponse);

            // 编辑模式则说明有Id
            if (isEditMode) {
                // In create mode the request carries only the two texts.
                req.setId(editedResponse.getId());
            }

            TaskUtils.execute(new ResponseSaveTask(getApplicationContext(), new OnTaskExecuteListener() {
                // One progress view per submission; the success and failure paths each hide it.
                ProgressView progressView = new ProgressView(QueAndAnsActivity.this, R.string.posting_answer);

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressView.show();
                }

                @Override
                public void onSucceed(Object response) {
                    super.onSucceed(response);

                    Toaster.show(R.string.post_answer_success);

                    // 更新缓存里的问答条目
                    List<ResponseListData> responses = getCachedResponses();
                    if (isEditMode) {
                        // With nothing cached there is no entry to update, so the screen closes
                        // without writing the cache.
                        if (responses == null || responses.isEmpty()) {
                            finishWithResult();
                            progressView.hide();
                            return;
                        }

                        // The loop does not stop at the first match, so every cached entry with
                        // the edited id gets the new texts.
                        for (ResponseListData data : responses) {
                            if (data.getId() == editedResponse.getId()) {
                                data.setQuestion(trimmedQuestion);
                                data.setResponse(trimmedResponse);
                            }
                        }
                    }
                    cacheResponses(responses);

                    finishWithResult();

                    progressView.hide();
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    progressView.hide();

                    // Message choice: no ApiException gives the generic failure text; otherwise
                    // the local text for the error code is shown, falling back to the server's
                    // description when that text is empty.
                    ApiException ax = Util.getApiException(e);
                    if (ax == null) {
                        Toaster.show(R.string.post_answer_fail);
                    } else {
                        String errMsg = ErrorCodeData.getErrorMsg(ax.getErrorCode());
                        if (TextUtils.isEmpty(errMsg)) {
                            Toaster.show(ax.getErrorDesc());
                        } else {
                            Toaster.show(errMsg);
                        }
                    }
                }
            }), new ResponseSaveReq[]{req});
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 获取缓存的问答列表
     */
    private List<ResponseListData> getCachedResponses() {
        // Looks up the list under the current master id; the result is null when no map exists, no
        // entry is stored, or the lookup throws.
        try {
            List<ResponseListData> responses = null;
            Map<String, List<ResponseListData>> map = AccountUtil.getResponseMap();
            if (map != null) {
                responses = map.get(AccountUtil.getCurrentMasterId());
            }
            return responses;
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
            return null;
        }
    }

    /**
     * 缓存问答列表
     *
     * @param responses 列表数据
     */
    private void cacheResponses(List<ResponseListData> responses) {
        try {
            // A missing map is created so the first write still succeeds; the list is stored even
            // when it is null.
            Map<String, List<ResponseListData>> map = AccountUtil.getResponseMap();
            if (map == null) {
                map = new HashMap<String, List<ResponseListData>>();
            }
            map.put(AccountUtil.getCurrentMasterId(), responses);
            AccountUtil.setResponseMap(map);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 回答完成，返回通知视图刷新
     */
    private void finishWithResult() {
        // 有修改
        if (isEditMode) {
            // Result code 200 marks edit mode and 201 create mode; it is set on every exit,
            // including leaving without saving.
            setResult(200);
        } else {
            setResult(201);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithResult instead of the default finish so a result code is
        // always set.
        finishWithResult();
    }

}
