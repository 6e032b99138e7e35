/*
 * Screen for a one-to-one chat, shown from locally stored messages and sending new ones through a
 * server call. The contact and chat id arrive as intent extras in onCreate and are kept in static
 * fields that later calls read. loadMessages refills the shared list from DatabaseHelper and
 * refreshes the adapter. It runs on every resume, after a chat is cleared, and whenever a
 * broadcast arrives on Const.MESSAGE_RECEIVER. That receiver is registered in onResume and
 * unregistered in onPause, so updates arrive only while the screen is in front. Sending posts a
 * JSON body through the application's Volley queue. On success the reply's msgId is stored in the
 * database and appended to the list.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.BaseActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's chosen language before it is attached, so
        // resources in this activity resolve in that locale.
        super.attachBaseContext(BaseActivity.applyAppLanguage(newBase));
    }


    /**
     * Set true in onCreate and onResume and false in onPause, so it reflects whether this screen
     * is in the foreground.
     */
    public static boolean running;
    /**
     * Static, so the values from the latest opened chat persist across instances and are read by
     * sendMsg and the menu handlers.
     */
    public static String receiverId = "",
            receiverName = "",
            receiverFcmId = "";
    public static String chatId = "";
    DatabaseHelper databaseHelper;
    private RecyclerView recyclerView;
    private ImageView sendButton;
    private EditText messageEditText;
    private CustomMessageAdapter messagesAdapter;
    private TextView appBarName, appBarSeen;
    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<ModelMsg> messagesList = new ArrayList<>();
    SharedPrefs prefs;

    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        databaseHelper = new DatabaseHelper(this);

        // Non-cancelable, so the user cannot dismiss it while a send is in flight; every response
        // path below dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sendingMessage));
        progressDialog.setCancelable(false);
        running = true;


        prefs = new SharedPrefs(this);

        messageEditText = findViewById(R.id.chat_message);
        recyclerView = findViewById(R.id.chat_recycler);


        // getStringExtra returns null for any extra that was not supplied, so these fields can end
        // up null rather than empty.
        if (getIntent() != null) {
            receiverId = getIntent().getStringExtra("receiverId");
            receiverName = getIntent().getStringExtra("receiverName");
            receiverFcmId = getIntent().getStringExtra("receiverFcmId");
            chatId = getIntent().getStringExtra("chatId");
        }


        // A grid with a span count of 1 lays the messages out as a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        messagesAdapter = new CustomMessageAdapter(this, messagesList, this);
        recyclerView.setAdapter(messagesAdapter);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(receiverName);
        LayoutInflater inflator = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // appBarName and appBarSeen are looked up inside this inflated bar, not in the activity
        // layout.
        View v = inflator.inflate(R.layout.chat_bar, null);

        appBarName = v.findViewById(R.id.chat_bar_name);
        appBarSeen = v.findViewById(R.id.chat_bar_seen);


        actionBar.setCustomView(v);

        sendButton = findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending is refused while offline, so no request is queued without a connection.
                if (ConnectionDetector.isConnectingToInternet(ChatActivity.this)) {
                    sendMessage();
                } else {
                    Utility.Toast(ChatActivity.this, getResources().getString(R.string.noInterNetConnection));
                }
            }
        });

        final RelativeLayout root = findViewById(R.id.chat_root);
        // Scroll to the latest message when the keyboard opens and shrinks the list
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The baseline is the space outside the list. When the keyboard opens, the list
            // shrinks and this number grows.
            int PreviousheightDiffrence = root.getRootView().getHeight() - root.getHeight() - recyclerView.getHeight();

            @Override
            public void onGlobalLayout() {
                int heightDiffrence = root.getRootView().getHeight() - root.getHeight() -
                        recyclerView.getHeight();


                // Example: with root view 2000, root 1900 and list 1500 the difference is 400. If
                // the keyboard shrinks the list to 900, it becomes 1000. That is larger, so the
                // list scrolls to the last message. A smaller difference only updates the
                // baseline.
                if (PreviousheightDiffrence != heightDiffrence) {
                    if (PreviousheightDiffrence > heightDiffrence) {
                        PreviousheightDiffrence = heightDiffrence;
                    } else if (PreviousheightDiffrence < heightDiffrence) {
                        recyclerView.scrollToPosition(messagesList.size() - 1);
                        PreviousheightDiffrence = heightDiffrence;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        // On API 34 and later a receiver for non-system broadcasts must declare an export flag,
        // and omitting it throws at registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            registerReceiver(messageReceiver, new IntentFilter(Const.MESSAGE_RECEIVER), RECEIVER_EXPORTED);
        else
            registerReceiver(messageReceiver, new IntentFilter(Const.MESSAGE_RECEIVER));
        // Reloading on each resume picks up messages stored while the screen was paused and the
        // receiver was off.
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        // Must pair with the registration in onResume. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(messageReceiver);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utility.logCatMsg("BroadcastReceiver");
            // The broadcast carries no message data here; the list is rebuilt from the database
            // instead.
            loadMessages();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_clear) {
            // Deletion happens only on the positive button: it clears the chat's rows by chatId,
            // then reloads so the list empties.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.clearChat))
                    .setMessage(getResources().getString(R.string.areYouSureToClearChat))
                    .setPositiveButton(getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //code for Yes

                            databaseHelper.clearChat(chatId);
                            dialog.dismiss();
                            Utility.Toast(ChatActivity.this, getResources().getString(R.string.clearData));
                            loadMessages();

                        }
                    })
                    .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //code for No
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }


        // Returned for every item, including the handled ones, so the superclass also sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the visible list entirely from the database for the current chatId, discarding
     * anything held in memory.
     */
    private void loadMessages() {
        messagesList.clear();

        List<ModelMsg> modelMsgList = databaseHelper.getAllMessagesOfChat(chatId);
        for (int i = 0; i < modelMsgList.size(); i++) {
            messagesList.add(modelMsgList.get(i));
        }

        messagesAdapter.notifyDataSetChanged();
        if (messagesList.size() > 0) {
            recyclerView.scrollToPosition(messagesList.size() - 1);

            // Seen state is updated only when at least one message exists. It is keyed by the user
            // id, not by the chat id.
            databaseHelper.updateMsgSeen(prefs.getUserId());
        }

    }

    private void sendMessage() {
        String msg = messageEditText.getText().toString();
        // Only a zero-length string is rejected. Text made of spaces passes on to sendMsg.
        if (msg.length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageCannotBeEmpty), Toast.LENGTH_SHORT).show();
            sendButton.setEnabled(true);

        } else {

            sendMsg(msg, Const.TYPE_TXT);

        }


    }

    public void sendMsg(final String message, final String msgType) {

        // Shown before the request and hidden in the listener, so it covers the whole network
        // round trip.
        progressDialog.show();

        String url = getString(R.string.baseUrl) + "sendMsg.php";
        Utility.logCatMsg("Request Url " + url);
        // These keys form the request body the server reads, and their spellings must match what
        // the server expects.
        Map<String, String> params = new HashMap();
        params.put("senderId", prefs.getUserId());
        params.put("reciverId", receiverId);
        params.put("senderName", prefs.getUserName());
        params.put("message", message);
        params.put("senderFcmId", prefs.getFCMSToken());
        params.put("reciverFcmId", receiverFcmId);
        params.put("chatId", chatId);
        params.put("msgType", msgType);
        params.put("receiverAppUser", Const.DOCUMENT_READER);


        // The map becomes the JSON object posted as the body of the Volley request.
        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, url,
            parameters,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.logCatMsg("response : " + response);
                        try {

                            // Only a reply whose error flag is false is a success.
                            if (!response.getBoolean("error")) {


                                // The server-assigned id is saved as the last seen message id and
                                // reused as the stored message's id.
                                String msgId = response.getString("msgId");
                                prefs.setLastSeenMsgId(msgId);

                                // The local copy is built from the sent text, the current time and
                                // the current user and receiver ids. Only msgId comes from the
                                // reply.
                                ModelMsg msgModel = new ModelMsg(0, msgId, chatId, "1",
                                        Utility.getCurrentDateTime(), message,
                                        msgType, prefs.getUserId(), receiverId);

                                databaseHelper.insertIntoTblMsg(msgModel);

                                // The new message is appended directly instead of reloading from
                                // the database. The input is cleared only after success, so failed
                                // text stays editable.
                                messagesList.add(msgModel);
                                messagesAdapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(messagesList.size() - 1);

                                messageEditText.setText("");

                                progressDialog.dismiss();


                            } else if (response.toString().contains("true")) {
                                // Reached only when error is true and the reply text contains
                                // "true". The server's message field is then shown to the user.
                                String resMsg = response.getString("message");
                                Utility.Toast(ChatActivity.this, resMsg);
                                progressDialog.dismiss();
                            }


                        } catch (JSONException e) {
                            // A reply without the expected keys or types lands here. The user sees
                            // a generic error and the typed text is kept.
                            Utility.Toast(ChatActivity.this, getResources().getString(R.string.errorOccuredTryAgain));
                            Utility.logCatMsg("Error JSONException " + e.getMessage());
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures only log and hide the dialog. No message is shown to
                // the user.
                error.printStackTrace();
                Utility.logCatMsg("Error  " + error.getMessage());
                progressDialog.dismiss();
            }
        });

        // Uses the single queue owned by MainApplication, so requests from other screens share it.
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        requestQueue.add(jsonObjReq);


    }

}
