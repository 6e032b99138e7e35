/*
 * Sends a first contact message to a server and then opens a chat with the admin. A tap on the
 * button checks that both fields are non-empty and that the device is online, then posts a JSON
 * body to createNewUser.php. A success reply stores the returned ids in SharedPrefs and saves two
 * local message rows: the user's text and a canned auto-reply. It then calls getAdminDetail, whose
 * GET reply starts ChatActivity and finishes this screen. One ProgressDialog is shared by both
 * requests: shown before the post, shown again with a new message by getAdminDetail, and dismissed
 * by whichever listener ends the flow.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.BaseActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {

    EditText user_name_text,user_message_text;
    SharedPrefs prefs;
    String userid = null;

    /**
     * Created once in onCreate and reused by both requests, so its message text stays whatever
     * getAdminDetail last set.
     */
    ProgressDialog progressDialog;
    Button sendMsgBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getSupportActionBar().setTitle(getResources().getString(R.string.contactUs));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new SharedPrefs(ContactUsActivity.this);

        progressDialog = new ProgressDialog(ContactUsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.sendingMessage));

        user_name_text = findViewById(R.id.user_name_text);
        user_message_text = findViewById(R.id.user_message_text);
        sendMsgBtn = findViewById(R.id.sendMsgBtn);
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Focus is cleared and the keyboard hidden on every tap, before validation, so
                // this also happens when the check fails.
                user_name_text.clearFocus();
                user_message_text.clearFocus();
                Utility.HideKeyBoard(user_message_text.getWindowToken(),ContactUsActivity.this);

                // Only length is checked, so a name or message made only of spaces passes and is
                // sent as is.
                if (user_name_text.getText().length() ==0 || user_message_text.getText().length() ==0){
                    Utility.Toast(getApplicationContext(),getResources().getString(R.string.faileCannotBeEmpty));
                    sendMsgBtn.setClickable(true);
                }else {

                    // With no connection only a toast appears; no dialog is shown and no request
                    // is made.
                    if (ConnectionDetector.isConnectingToInternet(ContactUsActivity.this)) {
                        // Shown before the request; the listeners in
                        // createNewUserAndSendMessageToAdmin or getAdminDetail dismiss it.
                        progressDialog.show();
                        createNewUserAndSendMessageToAdmin();
                    }else{
                        Utility.Toast(ContactUsActivity.this,getResources().getString(R.string.noInterNetConnection));
                    }

                }

            }
        });

        // The FCM token is sent as userFcmId in the post, so it is requested here when prefs has
        // none yet.
        if (prefs.getFCMSToken() == null){
            Utility.generateFCMKey(this);
        }

    }


    /**
     * Builds a five-field body (name, fixed userType "user", app name, FCM token, message) and
     * queues a POST; the reply listener either chains to getAdminDetail or dismisses the dialog.
     */
    public void createNewUserAndSendMessageToAdmin() {

        String baseUrl = getString(R.string.baseUrl)+"createNewUser.php";
        // Only spaces are escaped, e.g. "a b/createNewUser.php" becomes "a%20b/createNewUser.php";
        // other characters pass through unchanged.
        baseUrl = baseUrl.replace(" ", "%20");

        Map<String, String> postParam= new HashMap<String, String>();

        postParam.put("name", user_name_text.getText().toString());
        postParam.put("userType", "user");
        postParam.put("appName",Const.SPEEDOMETER);
        postParam.put("userFcmId", prefs.getFCMSToken());
        postParam.put("message", user_message_text.getText().toString());

        JSONObject obj = new JSONObject(postParam);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                baseUrl, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utility.logCatMsg("response : " + response);

                try {
                    // Only a reply whose error flag is false is a success
                    if (!response.getBoolean("error")) {

                        // A missing key among these four throws JSONException before any prefs
                        // write, so a partial reply leaves stored state unchanged.
                        String msg = response.getString("message");
                        String userId = response.getString("userId");
                        String chatId = response.getString("chatId");
                        String msgId = response.getString("msgId");

                        // setUserId must come before the ModelMsg calls below, because they read
                        // prefs.getUserId() back and get this new id.
                        prefs.setUserId(userId);
                        prefs.setUserName(user_name_text.getText().toString());
                        prefs.setUserType("user");
                        prefs.setChatId(chatId);
                        prefs.setLastSeenMsgId(msgId);


                        DatabaseHelper databaseHelper= new DatabaseHelper(ContactUsActivity.this);
                        ModelMsg modelMsg= new ModelMsg(0,msgId,chatId,"1",Utility.getCurrentDateTime(),user_message_text.getText().toString(),Const.TYPE_TXT,userId,prefs.getUserId());

                        String message = "Hi "+prefs.getUserName()+",\n\nThanks so much for reaching out! This auto-reply is just to let you know…\n\nWe received your message and will get back to you with a (human) response as soon as possible.\nWe look forward to chatting soon!\n\nRegard,\nTeam Northwind Studio";
                        // The auto-reply uses the same msgId and chatId as the user's row. It
                        // differs in its text, in being unseen ("0"; the user's own row is sent, "1")
                        // and in using "00" where the user's row has userId.
                        ModelMsg modelMsg2= new ModelMsg(0,msgId,chatId,"0",Utility.getCurrentDateTime(), message,Const.TYPE_TXT,"00",prefs.getUserId());
                        // The user's row is inserted before the auto-reply, so it is written to
                        // the table first.
                        databaseHelper.insertIntoTblMsg(modelMsg);
                        databaseHelper.insertIntoTblMsg(modelMsg2);

                        // On success, control passes to getAdminDetail; the return below skips the
                        // dismiss that ends the other paths.
                        getAdminDetail();
                        // getAdminDetail's listeners dismiss the dialog it has just shown again.
                        return;

                    } else if (response.toString().contains("true")) {

                        // A true error flag serializes as true inside the reply text, so this
                        // branch normally shows the server's message; a missing "message" key
                        // falls to the catch.
                        String msg = response.getString("message");
                        Utility.Toast(ContactUsActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply gives a generic toast, and the dialog is still dismissed
                    // after the try block.
                    Utility.Toast(ContactUsActivity.this, "Error  occurred please try again");
                    Utility.logCatMsg("Error JSONException " + e.getMessage());
                    e.printStackTrace();
                }
                // Runs on the error-reply and JSONException paths.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on network or HTTP failure; the user stays on the form with
                // the text kept.
                error.printStackTrace();
                Utility.Toast(getApplicationContext(), "Error " + error.getMessage());
                Utility.logCatMsg("Error  " + error.getMessage());
                progressDialog.dismiss();
            }
        });

        // Requests go through the single queue held by the application object, not a per-activity
        // queue.
        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        requestQueue.add(jsonObjReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the admin's id, name and FCM id with a GET and opens ChatActivity with them as
     * extras; it runs only after a successful createNewUser reply.
     */
    private void getAdminDetail(){
        progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
        progressDialog.show();
        // Set after show, so from here the dialog can't be dismissed by back or an outside tap
        // until a listener closes it.
        progressDialog.setCancelable(false);


        String baseUrl = getString(R.string.baseUrl)+"getAdminDetail.php";
        baseUrl = baseUrl.replace(" ", "%20");

        Utility.logCatMsg("Request Url "+baseUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Utility.logCatMsg("getAdminDetail Response " + response.toString());
                    boolean error = response.getBoolean("error");

                    if(!error){

                        // Reads the "result" object; a missing key throws and goes to the catch,
                        // which toasts and leaves the user on this screen.
                        JSONObject jsonObject = response.getJSONObject("result");

                        String adminId = jsonObject.getString("id");
                        String adminName = jsonObject.getString("name");
                        String admiFcmId = jsonObject.getString("fcmId");

                        Intent intent= new Intent(ContactUsActivity.this,ChatActivity.class);
                        intent.putExtra("receiverId",adminId);
                        intent.putExtra("receiverName",adminName);
                        intent.putExtra("receiverFcmId",admiFcmId);
                        // The chatId saved from the createNewUser reply; concatenating with ""
                        // turns a null value into the text "null".
                        intent.putExtra("chatId",prefs.getChatId()+"");
                        startActivity(intent);
                        // This screen is removed from the back stack, so leaving the chat does not
                        // return to the form.
                        finish();

                    }else {
                        // An error reply is only logged; the user is already created and prefs are
                        // saved, but no chat opens.
                        Utility.logCatMsg("message " + response.get("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.Toast(ContactUsActivity.this, getResources().getString(R.string.errorOccuredTryAgain));
                    Utility.logCatMsg( "Error occurred at getAdminDetail "+e.getMessage());
                }
                // Runs after success as well, closing the dialog while the activity finishes.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.Toast(getApplicationContext(),"Error " + error.getMessage());
                Utility.logCatMsg("Error " + error.getMessage());
                progressDialog.dismiss();
            }
        });

        RequestQueue requestQueue = ((MainApplication) getApplication()).getRequestQueue();
        requestQueue.add(jsonObjectRequest);


    }
}
