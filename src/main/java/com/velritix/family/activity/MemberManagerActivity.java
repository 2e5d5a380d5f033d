/*
 * Shows the members of the current master as a grid of two tiles per row, and lets the user
 * transfer the manager role, rename or delete members, or invite new ones. onCreate loads the
 * cached MasterDetail from AccountUtil, and refreshMembers rebuilds every tile from its user list.
 * Tapping a member tile opens a ManagerDialog; its choices lead to a confirmation or rename dialog
 * and then to a background task. Successful tasks change the shared masterDetail in place, save it
 * back through AccountUtil and redraw the grid. A broadcast receiver stays registered for the
 * activity's lifetime; when an update broadcast arrives, it reloads masterDetail by id and
 * redraws.
 */
package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.InputNameDialog;
import com.velritix.family.dialog.InviteUserDialog;
import com.velritix.family.dialog.ManagerDialog;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.DelUser;
import com.velritix.family.model.TransManagerReq;
import com.velritix.family.model.UpdateUserName;
import com.velritix.family.model.UpdateUserRemark;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.User;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.DelUserTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.TransManagerTask;
import com.velritix.family.task.UpdateUserNameTask;
import com.velritix.family.task.UpdateUserRemarkTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 成员管理。
 */
public class MemberManagerActivity extends BaseActivity {
    /**
     * Cached master record whose user list drives the grid. The broadcast receiver replaces it,
     * and task callbacks change it in place before saving it back through AccountUtil.
     */
    private MasterDetail masterDetail;
    /**
     * Holds the row layouts; each row is a horizontal LinearLayout with at most two tiles.
     */
    private LinearLayout memberLayout;
    /**
     * 当前用户是否是管理员。
     */
    private boolean isSelfManager;

    /**
     * Holds only the most recent invite dialog; each tap on the add tile creates a new one.
     */
    private InviteUserDialog inviteDialog;
    /**
     * Holds the open member action dialog so that a later tap can dismiss it before opening
     * another.
     */
    private ManagerDialog managerDialog;
    /**
     * Non-null exactly while registered; onDestroy and registerMasterReceiver check it to decide
     * whether to unregister.
     */
    private MasterDetailReceiver masterReceiver;


    /**
     * Registers the receiver before anything else so onDestroy can unregister it even when the
     * activity finishes at once. Without a current master there is nothing to show, so the screen
     * closes; otherwise views are bound and the grid is built. Any exception during setup is
     * printed and reported to analytics instead of propagating.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_member_manager);
            registerMasterReceiver();
            masterDetail = AccountUtil.getCurrentMaster();
            if (masterDetail == null) {
                finish();
            } else {
                findMemberLayout();
                initTitleBar();
                refreshMembers();
                unregisterBaseReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Logs each visit as a member_enter analytics event, including returns from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "member_enter");
    }

    /**
     * Sets the title text and turns the left title button into a visible back arrow that closes
     * the screen.
     */
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.title_member_manager);
        ImageView ivBack = (ImageView) findViewById(R.id.butn_left);
        ivBack.setImageResource(R.drawable.sel_butn_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findMemberLayout() {
        memberLayout = (LinearLayout) findViewById(R.id.layout_member);
    }

    /**
     * Orders the members as self, then the non-self manager, then everyone else in server order,
     * and lays them out two per row. It also records isSelfManager from the signed-in user's
     * entry, and then pads the last row or adds an add tile, depending on that flag.
     */
    private final void refreshMembers() {
        // Every call rebuilds from scratch, so the rows from the previous draw must be removed
        // first.
        memberLayout.removeAllViews();
        boolean isSingle = false;
        LinearLayout layout = null;
        // The outer finally still runs after the early returns below, so a null or empty user list
        // still gets a row and, for a manager, the add tile.
        try {
            ArrayList<User> users = masterDetail.getUsers();
            if (users == null) {
                return;
            }
            if (users.isEmpty()) {
                return;
            }
            // A LinkedList, because entries are inserted at the front below.
            List<User> userList = new LinkedList<>();
            User manager = null;
            User admin = null;
            // Entries that are null or have an empty id are skipped. The signed-in user goes to
            // admin, a member other than self flagged as manager goes to manager, and the rest
            // keep their order in userList.
            for (User user : users) {
                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                    if (user.getUserId().equals(AccountUtil.getUserId())) {
                        admin = user;
                    } else {
                        if (user.isManager()) {
                            manager = user;
                        } else {
                            userList.add(user);
                        }
                    }
                }
            }
            // Inserting the manager at index 0 and then self at index 0 gives the order self,
            // manager, others.
            if (manager != null) {
                userList.add(0, manager);
            }
            userList.add(0, admin);
            for (int i = 0; i < userList.size(); i++) {
                try {
                    // A new row starts whenever the current row already holds an even number of
                    // tiles. With five users, for example, the rows hold 2, 2 and 1 tiles.
                    if (layout == null || layout.getChildCount() % 2 == 0) {
                        layout = new LinearLayout(this);
                        layout.setPadding(0, 0, 0, Util.dip2pxInt(20));
                        memberLayout.addView(layout);
                    }
                    View memView = createMemberView(userList.get(i));
                    // 记录自己是否是管理员。
                    if (AccountUtil.getUserId().equals(userList.get(i).getUserId())) {
                        isSelfManager = userList.get(i).isManager();
                    }
                    layout.addView(memView);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so that isSingle is set at the last index even if building
                    // that tile threw.
                    if (i == userList.size() - 1) {
                        // 最后一行只有一个成员。
                        isSingle = layout.getChildCount() == 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        } finally {
            // Pads the grid after the members. With an odd count (three users give rows of 2 and
            // 1), the last row gets the add tile for a manager or an invisible spacer otherwise,
            // so the lone tile keeps half the width. With an even count, only a manager gets an
            // extra row holding the add tile and a spacer.
            try {
                // Reached when the user list was null or empty, so that a row exists to hold the
                // padding tiles.
                if (layout == null) {
                    layout = new LinearLayout(this);
                    layout.setPadding(0, 0, 0, Util.dip2pxInt(20));
                    memberLayout.addView(layout);
                }
                if (isSingle) {
                    if (isSelfManager) {
                        layout.addView(createAddView());
                    } else {
                        layout.addView(createEmptyView());
                    }
                } else {
                    if (isSelfManager) {
                        layout = new LinearLayout(this);
                        layout.setPadding(0, 0, 0, Util.dip2pxInt(20));
                        memberLayout.addView(layout);
                        layout.addView(createAddView());
                        layout.addView((createEmptyView()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * Inflates one member tile at equal weight, fills in the avatar and name, and shows the self
     * and manager badges where they apply. A tap opens the action dialog for this user. On any
     * exception, the error is reported and null is returned.
     */
    private View createMemberView(final User user) {
        boolean isMyself = false;
        try {
            if (AccountUtil.getUserId().equals(user.getUserId())) {
                isMyself = true;
            }
            // 宽度按权重平分，每项的权重相同。
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1F;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View memberView = inflater.inflate(R.layout.item_member, null);
            memberView.setLayoutParams(layoutParams);
            Holders.UserHolder userHolder = new Holders.UserHolder(memberView);
            // The holder is stored as the view's tag and keeps a reference to the User it shows.
            memberView.setTag(userHolder);
            userHolder.user = user;
            ImageLoaderUtils.displayAvatar(user.getAvatar(), userHolder.userAvatar);
            userHolder.userName.setText(user.getName());
            if (isMyself) {
                userHolder.myself.setVisibility(View.VISIBLE);
            }
            if (user.isManager()) {
                userHolder.manager.setVisibility(View.VISIBLE);
            }

            // Copied into a final local so that the anonymous listeners below can capture it.
            final boolean selfFlag = isMyself;
            userHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(MemberManagerActivity.this, "member_click");
                    // Closes a dialog still open from an earlier tap, so this field never points
                    // to a stale dialog.
                    if (managerDialog != null && managerDialog.isShowing()) {
                        managerDialog.dismiss();
                        managerDialog = null;
                    }
                    // isSelfManager is read at tap time, so it reflects the latest grid refresh.
                    // The dialog is shown first and its three handlers are attached afterwards.
                    managerDialog = new ManagerDialog(MemberManagerActivity.this, isSelfManager, selfFlag);
                    managerDialog.show();
                    managerDialog.setChangeManager(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the default master name when the master has none, then asks for
                            // confirmation with type 105.
                            String name = TextUtils.isEmpty(masterDetail.getName()) ? getString(R.string.master_default_name) : masterDetail.getName();
                            showConfirmDialog(105, user, name);
                        }
                    });
                    managerDialog.setChangeName(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRenameDialog(user, selfFlag);
                        }
                    });
                    managerDialog.setDeleteMem(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same fallback name fills the delete message; type 106 routes
                            // confirmation to deleteUser.
                            String name = TextUtils.isEmpty(masterDetail.getName()) ? getString(R.string.master_default_name) : masterDetail.getName();
                            showConfirmDialog(106, user, name);
                        }
                    });

                }
            });

            return memberView;
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            return null;
        }
    }

    /**
     * @param type 105 = 转让管理员；106 = 删除成员。
     */
    private void showConfirmDialog(final int type, final User user, String name) {
        // A null user shows nothing. The message is chosen by type, and the confirm button
        // dispatches on the same type.
        if (user != null) {
            try {
                final CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.title_notify);
                if (105 == type) {
                    String msg = getString(R.string.trans_manager_msg, user.getName());
                    dialog.setMessage(msg);
                } else if (106 == type) {
                    String msg = getString(R.string.del_user_msg, user.getName(), name);
                    dialog.setMessage(msg);
                }

                // Cancel has no listener, so it only closes the dialog.
                dialog.setCancel(R.string.butn_cancel, null);
                dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (105 == type) {
                            transferManager(user);
                        } else if (106 == type) {
                            deleteUser(user);
                        }
                    }
                });
                dialog.show();
            } catch (Exception e) {
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * Prefills an input dialog with the current name. On confirm, blank or whitespace-only input
     * shows a toast and an unchanged name does nothing. Otherwise your own tile renames your
     * account, and anyone else's tile sets the remark for that member.
     */
    private void showRenameDialog(final User user, final boolean isMyself) {
        try {
            final String name = user.getName();
            final InputNameDialog inputDialog = new InputNameDialog(this, name, 1);
            inputDialog.setConfirm(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String newName = inputDialog.getInputName();
                    if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
                        // 输入的名字为空时提示。
                        Toaster.show(R.string.name_can_not_null);
                    } else if (newName.equals(name)) {
                        // 名称相同表示没有改变，直接退出。
                    } else if (isMyself) {
                        // 修改的是自己的名称。
                        updateUserName(user, newName);
                    } else {
                        // 修改的是别人的备注。
                        updateRemark(user, newName);
                    }
                }
            });
            inputDialog.show();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Sends a request naming the new manager by user id. On success, the local list is edited to
     * match: the signed-in user loses the manager flag and the target gains it. The detail is then
     * saved and the grid redrawn, which also updates isSelfManager.
     */
    private void transferManager(final User user) {
        try {
            TransManagerReq req = new TransManagerReq();
            req.setOtherid(user.getUserId());
            TransManagerTask task = new TransManagerTask(this, new OnTaskExecuteListener() {
                // Each request creates its own progress view. It is shown before the task runs and
                // hidden on success or failure.
                ProgressView progressView = new ProgressView(MemberManagerActivity.this, R.string.transing_manager);

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressView.show();
                }

                @Override
                public void onSucceed(Object o) {
                    super.onSucceed(o);
                    progressView.hide();
                    Toaster.show(R.string.trans_succussed);

                    ArrayList<User> users = masterDetail.getUsers();
                    // Iterates masterDetail's own list, so the flag changes are what
                    // setMasterDetail saves.
                    for (User temp : users) {
                        if (AccountUtil.getUserId().equals(temp.getUserId())) {
                            temp.setManager(false);
                        } else if (user.getUserId().equals(temp.getUserId())) {
                            temp.setManager(true);
                        }
                    }

                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMembers();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    progressView.hide();
                    ApiException apiException = Util.getApiException(throwable);
                    // Error code -312 gets its own toast and drops the target from the local list.
                    // Any other failure, including one with no ApiException, shows the generic
                    // transfer failure message.
                    if (apiException != null && -312 == apiException.getErrorCode()) {
                        Toaster.show(R.string.trans_filed_for_not_bind);
                        removeUser(user);
                    } else {
                        Toaster.show(R.string.trans_filed);
                    }

                }
            });
            TaskUtils.execute(task, req);
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * An invisible filler with the same equal weight as a tile. Being INVISIBLE rather than GONE,
     * it still takes its half of the row.
     */
    private View createEmptyView() {
        View view = new TextView(this);
        // 宽度按权重平分，每项的权重相同。
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1F;
        // 隐藏。
        view.setVisibility(View.INVISIBLE);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Inflates the add tile at equal weight. A tap opens an invite dialog for this master's id
     * and, when the invite succeeds, starts the network service through IntentUtil.
     */
    private View createAddView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addItemView = inflater.inflate(R.layout.item_mem_add, null);
        // 宽度按权重平分，每项的权重相同。
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1F;
        addItemView.setLayoutParams(layoutParams);
        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MobclickAgent.onEvent(MemberManagerActivity.this, "member_add");
                    inviteDialog = new InviteUserDialog(MemberManagerActivity.this, masterDetail.getId());
                    inviteDialog.setSucListener(new InviteUserDialog.SucListener() {
                        @Override
                        public void success() {
                            IntentUtil.startNetworkService(getApplicationContext());
                        }
                    });
                    inviteDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return addItemView;
    }

    /**
     * @param user    用户信息。
     * @param newName 备注/联系名称。
     */
    private void updateRemark(final User user, final String newName) {
        try {
            // The request carries the master id, the member's user id and the new remark.
            UpdateUserRemark updateRemark = new UpdateUserRemark();
            updateRemark.setMainctl(masterDetail.getId());
            updateRemark.setUserId(user.getUserId());
            updateRemark.setNewName(newName);
            UpdateUserRemarkTask updateRemarkTask = new UpdateUserRemarkTask(this, new OnTaskExecuteListener() {
                ProgressView progressView = new ProgressView(MemberManagerActivity.this, R.string.updating_remark);

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressView.show();
                }

                @Override
                public void onSucceed(Object o) {
                    // The tile's User comes from masterDetail's list, so setting its name changes
                    // that entry before replaceUser saves it and redraws.
                    try {
                        super.onSucceed(o);
                        progressView.hide();
                        MobclickAgent.onEvent(MemberManagerActivity.this, "member_name_suc");
                        Toaster.show(R.string.update_succeed);
                        user.setName(newName);
                        replaceUser(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    progressView.hide();
                    MobclickAgent.onEvent(MemberManagerActivity.this, "member_name_fail");
                    ApiException exception = Util.getApiException(throwable);
                    if (exception == null) {
                        Toaster.show(R.string.update_remark_failed);
                        return;
                    }
                    // Error codes -302 and -2 get their own toasts. Any other code, or no
                    // ApiException at all, shows the generic remark failure.
                    int errCode = exception.getErrorCode();
                    if (-302 == errCode) {
                        Toaster.show(R.string.update_failed_for_short_two_char);
                    } else if (-2 == errCode) {
                        Toaster.show(R.string.update_error);
                    } else {
                        Toaster.show(R.string.update_remark_failed);
                    }
                }
            });
            TaskUtils.execute(updateRemarkTask, updateRemark);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Renames the signed-in account. On success, the member entry is updated and saved through
     * replaceUser, and the stored LoginData gets the same name, so both stored records agree.
     */
    protected void updateUserName(final User user, final String newName) {
        try {
            UpdateUserName updateUserName = new UpdateUserName();
            updateUserName.setName(newName);
            UpdateUserNameTask updateUserNameTask = new UpdateUserNameTask(this, new OnTaskExecuteListener() {
                ProgressView progressView = new ProgressView(MemberManagerActivity.this, R.string.updating_name);

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressView.show();
                }

                @Override
                public void onSucceed(Object o) {
                    super.onSucceed(o);
                    progressView.hide();
                    MobclickAgent.onEvent(MemberManagerActivity.this, "member_name_suc");
                    user.setName(newName);
                    replaceUser(user);
                    LoginData loginData = AccountUtil.getLoginData();
                    loginData.setName(newName);
                    AccountUtil.setLoginData(loginData);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    progressView.hide();
                    MobclickAgent.onEvent(MemberManagerActivity.this, "member_name_fail");
                    // 处理异常。
                    ApiException apiException = Util.getApiException(throwable);
                    // Without an ApiException, a generic failure toast is shown; with one, only
                    // codes -302 and -2 show a message.
                    if (apiException == null) {
                        Toaster.show(R.string.update_failed);
                    } else {
                        int errCode = apiException.getErrorCode();
                        if (-302 == errCode) {
                            Toaster.show(R.string.update_failed_for_short_two_char);
                        } else if (-2 == errCode) {
                            Toaster.show(R.string.update_error);
                        }
                    }
                }
            });
            TaskUtils.execute(updateUserNameTask, updateUserName);
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Finds the user with indexOf, which uses User.equals, and puts it back at the same index so
     * member order is unchanged. The list is then set on masterDetail, saved and redrawn. If the
     * user is not in the list, nothing is saved or redrawn.
     */
    private void replaceUser(User user) {
        try {
            ArrayList<User> users = masterDetail.getUsers();

            int index = users.indexOf(user);
            if (index >= 0) {
                users.remove(user);
                users.add(index, user);

                masterDetail.setUsers(users);
                AccountUtil.setMasterDetail(masterDetail);
                refreshMembers();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Drops the user from the cached list, sets the list back on masterDetail, saves it through
     * AccountUtil and rebuilds the grid. Removal matches by User.equals; the save and redraw run
     * even when no entry matched.
     */
    private void removeUser(User user) {
        try {
            ArrayList<User> users = masterDetail.getUsers();
            users.remove(user);
            masterDetail.setUsers(users);

            AccountUtil.setMasterDetail(masterDetail);

            refreshMembers();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Sends no request when the target is the signed-in user. Otherwise it asks for that member's
     * removal from this master, and either success or error -312 removes the member locally. Other
     * errors show the text ErrorCodeData gives for the code, or a generic toast when that text is
     * empty.
     */
    private void deleteUser(final User user) {
        try {
            if (AccountUtil.getUserId().equals(user.getUserId())) {
                // 目标是自己。不能操作自己。
            } else {
                DelUser delUser = new DelUser();
                delUser.setMainctl(masterDetail.getId());
                delUser.setUserId(user.getUserId());

                DelUserTask task = new DelUserTask(this, new OnTaskExecuteListener() {
                    ProgressView progressView = new ProgressView(MemberManagerActivity.this, R.string.deleting_user);

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progressView.show();
                    }

                    @Override
                    public void onSucceed(Object o) {
                        super.onSucceed(o);
                        progressView.hide();
                        removeUser(user);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        progressView.hide();
                        ApiException apiException = Util.getApiException(throwable);
                        if (apiException != null) {
                            // 错误码为 -312 时，直接从本地移除该成员。
                            if (-312 == apiException.getErrorCode()) {
                                removeUser(user);
                            } else {
                                String errMsg = ErrorCodeData.getErrorMsg(apiException.getErrorCode());
                                if (TextUtils.isEmpty(errMsg)) {
                                    Toaster.show(R.string.delete_user_failed);
                                } else {
                                    Toaster.show(errMsg);
                                }
                            }
                        } else {
                            Toaster.show(R.string.delete_user_failed);
                        }
                    }
                });
                TaskUtils.execute(task, delUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Unregisters only while still registered, so the receiver is never unregistered twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (masterReceiver != null) {
            unregisterMasterReceiver();
        }
    }

    /**
     * Unregisters any existing receiver first, so at most one instance is registered for the
     * update action at a time.
     */
    private void registerMasterReceiver() {
        if (masterReceiver != null) {
            unregisterMasterReceiver();
        }
        masterReceiver = new MasterDetailReceiver();
        IntentFilter infilter = new IntentFilter();
        infilter.addAction("com.velritix.action.receiver.updateMasterDetail");
        registerReceiver(masterReceiver, infilter);
    }

    /**
     * Clearing the field marks the receiver as unregistered; the null checks in onDestroy and
     * registerMasterReceiver depend on this.
     */
    private void unregisterMasterReceiver() {
        if (masterReceiver != null) {
            unregisterReceiver(masterReceiver);
            masterReceiver = null;
        }
    }

    /**
     * An inner class, so onReceive can reach the activity's masterDetail and refreshMembers
     * directly.
     */
    class MasterDetailReceiver extends BroadcastReceiver {

        private MasterDetailReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the master by the id already held, so the screen keeps showing the same
            // master. The grid is then rebuilt, which also updates isSelfManager.
            if ("com.velritix.action.receiver.updateMasterDetail".equals(intent.getAction())) {
                masterDetail = AccountUtil.getMasterById(masterDetail.getId());
                refreshMembers();
            }

        }
    }
}
