/*
 * Shows one chat message as a row: initUI fills it from a JSON object with "createdate",
 * "fromText", "toText", "outputVoiceOutCode", "position" and "inputCountryName". Position 1 places
 * the bubble, flag and speaker on the right; any other value uses the left side. Both speaker
 * buttons call speakerBtnPressed, which reads toText aloud through TTSSingleton in the locale for
 * outputVoiceOutCode. The creator assigns skinCode, textColorInt and myActivity after construction
 * and before initUI.
 */
package com.veldario;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import org.json.JSONObject;

public class PMChatListView extends RelativeLayout {
    Tools tools = new Tools();

    Context myContext;
    Activity myActivity;
    public FragmentActivity parentActivity;

    ImageButton creatorImageView, creatorImageView2, leftSpeaker, rightSpeaker;
    TextView chatMessage, datetimeLabel;

    /**
     * Set by initUI; speakerBtnPressed reads toText and outputVoiceOutCode.
     */
    String fromText, toText;
    String fullText;
    String outputVoiceOutCode;
    Resources res;
    String packageName;

    String skinCode = "0001";
    int textColorInt = Color.WHITE;

    public PMChatListView(Context context) {
        super(context);
        myContext = context;

        init(context);

        // res and packageName are set only after init, and initUI needs both to resolve drawables
        // by name.
        res = getResources();
        packageName = context.getPackageName();
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.pm_msg_listview,this,true);

        creatorImageView = (ImageButton) findViewById(R.id.pm_msg_listview_creatorImageView);
        leftSpeaker = (ImageButton) findViewById(R.id.pm_msg_listview_leftSpeaker);
        creatorImageView2 = (ImageButton) findViewById(R.id.pm_msg_listview_creatorImageView_2);
        rightSpeaker = (ImageButton) findViewById(R.id.pm_msg_listview_rightSpeaker);

        datetimeLabel = (TextView) findViewById(R.id.pm_msg_listview_datetime);
        chatMessage = (TextView) findViewById(R.id.pm_msg_listview_msgTextView);
    }

    /**
     * Does nothing when toText is empty. If TTSSingleton has no locale for the voice code, a
     * message box is shown instead of speech. Otherwise it speaks at appSingleton.ttsSpeedRate
     * with the "in" argument.
     */
    public void speakerBtnPressed() {
        AppSingleton appSingleton = AppSingleton.getInstance();
        TTSSingleton ttsPlayer = TTSSingleton.getInstance();

        if (appSingleton.isDebug) {
            Log.d("mydebug" , "outputVoiceOutCode=" +outputVoiceOutCode);
            Log.d("mydebug" , "translateText=" +toText);
        }

        if ( toText.length() > 0) {
            Locale targetLocal = ttsPlayer.getTTSLocalByVoiceOutCodeOnlyForTravel(outputVoiceOutCode);
            if ( targetLocal == null) {
                tools.simpleMessageBox(this.myActivity, "", appSingleton.getConstentText("thisLangTTSnotSupported"));
            } else {
                ttsPlayer.speak(targetLocal , toText, appSingleton.ttsSpeedRate, this.myActivity, "in");
            }
        }
    }

    public void initUI(JSONObject chatObj) {
        AppSingleton appSingleton = AppSingleton.getInstance();

        // setOnClickListener replaces the previous listener, so calling initUI again on the same
        // row does not stack handlers.
        leftSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerBtnPressed();
            }
        });

        rightSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerBtnPressed();
            }
        });

        // Any missing key throws and skips the rest silently. Fields set before that key keep the
        // new values, and the rest keep whatever an earlier call set.
        try {
            datetimeLabel.setText( chatObj.getString("createdate") );
            datetimeLabel.setTextColor(textColorInt);

            fromText = chatObj.getString("fromText");
            toText = chatObj.getString("toText");

            outputVoiceOutCode = chatObj.getString("outputVoiceOutCode");

            int creatorPosition = chatObj.getInt("position");

            String creatorCountryName = chatObj.getString("inputCountryName");

            // Maps the country name to a flag file name; for example, "flag_a.png" becomes
            // "flag_a" after the next line. A result shorter than four characters throws and ends
            // setup through the catch.
            creatorCountryName = appSingleton.getTravelCountryFlagNameByCountryName(creatorCountryName);
            // drop the four-character file extension to get the drawable name
            creatorCountryName = creatorCountryName.substring( 0 , creatorCountryName.length() - 4 );
            // 0 when no drawable has that name.
            int drawbleIdentifier = res.getIdentifier(creatorCountryName, "drawable", packageName);

            //white speaker icon for the default skin
            if (skinCode.equals( "0001" )) {
                // The default skin "0001" loads "speakeron0001_white_selector"; skin "0002" would
                // load "speakeron0002_selector".
                leftSpeaker.setImageResource( res.getIdentifier("speakeron" + skinCode + "_white_selector", "drawable", packageName) );
                rightSpeaker.setImageResource( res.getIdentifier("speakeron" + skinCode + "_white_selector", "drawable", packageName) );
            } else {
                leftSpeaker.setImageResource( res.getIdentifier("speakeron" + skinCode + "_selector", "drawable", packageName) );
                rightSpeaker.setImageResource( res.getIdentifier("speakeron" + skinCode + "_selector", "drawable", packageName) );
            }

            // Original text, a blank line, then the translation.
            fullText = fromText + "\n\n" + toText;
            chatMessage.setText( fullText );

            //change layout for position = 0 or 1
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 20 px bottom margin separates consecutive bubbles.
            params.setMargins(0,0,0,20);

            if ( creatorPosition == 1 ) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                datetimeLabel.setGravity(Gravity.RIGHT);

                chatMessage.setBackgroundResource(R.drawable.chatbubble_corner_target);

                creatorImageView.setVisibility( View.INVISIBLE );
                leftSpeaker.setVisibility( View.INVISIBLE );
                creatorImageView2.setVisibility( View.VISIBLE );
                rightSpeaker.setVisibility( View.VISIBLE );

                // The unused side's image is set to transparent so a row bound before does not
                // keep an old flag.
                creatorImageView.setImageResource(android.R.color.transparent);
                creatorImageView2.setImageResource( drawbleIdentifier );

                // Wrapped messages stay left-aligned inside the bubble; only single-line ones are
                // pushed right. The line count is known only once the bubble is laid out.
                chatMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatMessage.getLineCount() > 1) {
                            chatMessage.setGravity(Gravity.LEFT);
                        } else {
                            chatMessage.setGravity(Gravity.RIGHT);
                        }
                    }
                });
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                creatorImageView.setVisibility( View.VISIBLE );
                leftSpeaker.setVisibility( View.VISIBLE );
                creatorImageView2.setVisibility( View.INVISIBLE );
                rightSpeaker.setVisibility( View.INVISIBLE );

                creatorImageView.setImageResource( drawbleIdentifier );
                creatorImageView2.setImageResource( android.R.color.transparent );

                // The left branch sets gravity, background and images explicitly, undoing anything
                // an earlier position-1 bind left on the row.
                datetimeLabel.setGravity(Gravity.LEFT);

                chatMessage.setBackgroundResource(R.drawable.chatbubble_corner_myself);

                chatMessage.setGravity( Gravity.LEFT );
            }

            // Padding is set after the background, because setting a background resource can
            // change the padding.
            chatMessage.setPadding(20,20,20,20);

            chatMessage.setLayoutParams(params);

        } catch (Exception e) {

        }
    }

}
