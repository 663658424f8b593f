/*
 * Binds three switches to boolean preference keys, and each one is written the moment it changes.
 * Shows ReplyArray as a single-choice list; the checked row is saved as "checkbox_position" and
 * its text copied into SettingsModel. New replies are inserted into the local "beacon" database's
 * replyData table and appended to the shared list.
 */
package com.welderen.beacon.settings;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.welderen.beacon.R;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.ReplyArray;
import com.welderen.beacon.model.SettingsModel;

/**
 * The switches the home screen reads back on resume, and the reply messages for the auto-reply.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Until a switch is first touched its default applies: notification and do-not-disturb on,
        // auto-reply off.
        bindSwitch(R.id.notificationSwitch, "settings_enable_notification", true);
        bindSwitch(R.id.autoReplySwitch, "settings_auto_reply", false);
        bindSwitch(R.id.dndSwitch, "settings_auto_dnd", true);

        final EditText replyText = findViewById(R.id.replyText);
        final ListView replyList = findViewById(R.id.replyList);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, ReplyArray.replyArray);
        replyList.setAdapter(adapter);
        // Restores the saved choice, or row 0 when none was saved.
        replyList.setItemChecked(SharedPref.read("checkbox_position", 0), true);
        replyList.setOnItemClickListener((parent, view, position, id) -> {
            SharedPref.write("checkbox_position", position);
            SettingsModel.getInstance().setReplyMessage(ReplyArray.replyArray.get(position));
        });

        findViewById(R.id.addReply).setOnClickListener(v -> {
            String reply = replyText.getText().toString().trim();
            // Blank or whitespace-only text is refused before the database is opened, so no empty
            // reply is stored.
            if (reply.isEmpty()) {
                Toast.makeText(this, R.string.reply_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            SQLiteDatabase database = openOrCreateDatabase("beacon", MODE_PRIVATE, null);
            // Binding the reply as a parameter keeps quotes inside it from breaking the SQL
            // statement.
            database.execSQL("INSERT INTO replyData (reply) VALUES (?)", new Object[]{reply});
            database.close();
            // The adapter wraps ReplyArray.replyArray itself, so appending here and notifying is
            // enough to show the new row.
            ReplyArray.replyArray.add(reply);
            adapter.notifyDataSetChanged();
            replyText.setText("");
        });
    }

    private void bindSwitch(int id, final String key, boolean defValue) {
        Switch view = findViewById(id);
        view.setChecked(SharedPref.read(key, defValue));
        view.setOnCheckedChangeListener((button, isChecked) -> SharedPref.write(key, isChecked));
    }
}
