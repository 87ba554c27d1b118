package com.soltatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands the four-digit code of the server's verification SMS to VerifyNumberActivity
 * (com.soltatro.sms_recieved, extra OTP). Any other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("SoltaTro code is (\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher code = CODE.matcher(message.getMessageBody());
            if (code.find()) {
                context.sendBroadcast(new Intent("com.soltatro.sms_recieved").putExtra("OTP", code.group(1)));
            }
        }
    }
}
