/*
 * Provides an activity that finishes as soon as it is created; createCloseAppIntent starts it with
 * flags that clear the current task, so launching that intent empties the task and then leaves
 * nothing open.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HandleActivity extends AppCompatActivity {
    public static Intent createCloseAppIntent(Context context) {
        Intent intent = new Intent(context, HandleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Finishes at once, so no layout is ever shown.
        finish();
    }
}
