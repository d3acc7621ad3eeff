/*
 * A feedback screen that lists the whole conversation and sends new messages. loadDialog fetches
 * the conversation, tags each entry with a display name based on its type, replaces the adapter's
 * backing list and scrolls to the last entry. sendMessage posts the trimmed text and, on success,
 * clears the input and reloads the full list instead of appending locally. Errors from either
 * request are shown as a toast containing the returned data.
 */
package plug.feedback.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 联系我们(反馈)：显示和客服的对话，输入的内容发送后重新取对话，新消息显示在列表最后。
 */
public class Feedback extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private EditText contentEdit;
    private AdapterSimple adapter;
    /**
     * The backing list is shared with the adapter; it is cleared and refilled in place so the
     * adapter keeps the same list object.
     */
    private ArrayList<Map<String, String>> messageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("联系我们", 2, 0, R.layout.a_title_bar, R.layout.a_feedback);
        initView();
        // The conversation is loaded once on creation; later refreshes happen only after a
        // successful send.
        loadDialog();
    }

    private void initView() {
        listView = findViewById(R.id.feedback_list);
        contentEdit = findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(this);
        // Maps the who, time and content keys of each entry to the three text views of the item
        // layout.
        adapter = new AdapterSimple(listView, messageList, R.layout.a_feedback_item,
                new String[]{"who", "time", "content"},
                new int[]{R.id.feedback_item_who, R.id.feedback_item_time, R.id.feedback_item_content});
        listView.setAdapter(adapter);
    }

    /**
     * 取对话(从早到晚)，"type"为"1"的是用户自己发的，其它是客服的回复。
     */
    private void loadDialog() {
        loadManager.showProgressBar();
        ReqInternet.in().doGet(StringManager.dialogInfoUrl, new InternetCallback(this) {
            @Override
            public void loaded(int flag, String msg, Object returnObj) {
                // The progress bar is hidden for both successful and failed answers.
                loadManager.hideProgressBar();
                if (flag >= UtilInternet.FLAG_OK) {
                    ArrayList<Map<String, String>> list = UtilString.getListMapByJson(returnObj);
                    for (Map<String, String> map : list) {
                        // Adds a who key for display. For example, type "1" is shown as the user,
                        // and any other or missing type as support.
                        map.put("who", "1".equals(map.get("type")) ? "我" : "客服");
                    }
                    messageList.clear();
                    messageList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest entry, which is last because the list runs from
                    // earliest to latest.
                    listView.setSelection(messageList.size() - 1);
                } else {
                    // For failures, ReqInternet puts the error message in the data argument, so it
                    // is shown directly.
                    Tools.showToast(Feedback.this, String.valueOf(returnObj));
                }
            }
        });
    }

    /**
     * 发送输入的内容，空内容不发送
     */
    private void sendMessage() {
        // The text is trimmed, so input of only spaces counts as empty and is not sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Tools.showToast(this, "请输入反馈内容");
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("content", content);
        ReqInternet.in().doPost(StringManager.dialogSendUrl, params, new InternetCallback(this) {
            @Override
            public void loaded(int flag, String msg, Object returnObj) {
                if (flag >= UtilInternet.FLAG_OK) {
                    // The input is cleared only after the server accepts the message, so a failed
                    // send keeps the text for another try.
                    contentEdit.setText("");
                    // Reloads the whole conversation so the sent message and any new replies
                    // appear in server order.
                    loadDialog();
                } else {
                    Tools.showToast(Feedback.this, String.valueOf(returnObj));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener, in initView.
        if (v.getId() == R.id.feedback_send) {
            sendMessage();
        }
    }
}
