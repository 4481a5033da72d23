/*
 * Lists the device's contacts so the user can choose which of them should get the ring passed in
 * the launching intent, then hands those choices to SetRingTone when the save button is pressed.
 * onResume starts an asynchronous contacts query. ContactQueryHandler turns the cursor into
 * ContentValues rows and also places copies of contacts whose own ringtone resolves at the front,
 * under a marker sort key. It then posts the list to ContactMessageHandler, which builds a
 * ContactAdapter grouped by section letter. Each row's checkbox and its two ring buttons write
 * into the shared ringtoneMap and checkedStates, and saveContactSetting passes ringtoneMap with
 * listId, listType and ringData to SetRingTone.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.widget.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactRingSettingActivity extends BaseActivity {
    /**
     * listId, listType and ringData are read from the launching intent and are used here only as
     * arguments to setContactRingTone in saveContactSetting; each is null when its extra is
     * absent.
     */
    private String listId;  // 传入的listId
    private String listType;  // 传入的listtype
    private RingData ringData;

    private Button cancelButton;
    private Button defaultRingButton;
    private ListView contactListView;
    private BaseAdapter contactAdapter;
    /**
     * Read once in onCreate, and rows whose custom ringtone equals this URI count as using the
     * default ring. When it is null, no contact is put in the "!" group.
     */
    private Uri defaultRingtoneUri;

    /**
     * Keyed by contact id. A value of 1 means the row's box is checked, and 0 means it was
     * unchecked or the default-ring button was tapped; the person-ring button removes the key. The
     * map is cleared on every query completion, so unsaved choices are dropped whenever onResume
     * runs again.
     */
    private HashMap<String, Integer> ringtoneMap; // 联系人id对应的设置值
    /**
     * Holds one flag per list row, indexed by adapter position and rebuilt with each query result.
     * A contact shown both in the "!" group and in its letter group has two separate flags but
     * shares one ringtoneMap entry.
     */
    private boolean[] checkedStates;

    private ContactMessageHandler messageHandler; //主线程更新UI
    private AsyncQueryHandler queryHandler;   //异步查询联系人

    private static final String idColumn = ContactsContract.Contacts._ID;
    /**
     * nameColumn and userSetColumn are only keys inside the in-memory ContentValues rows, not
     * columns read from the provider; userSetColumn holds the string "0" or "1".
     */
    private static final String nameColumn = "name";
    //自定义的ring
    private static final String customRingtoneColumn = ContactsContract.Contacts.CUSTOM_RINGTONE;
    private static final String sortKeyColumn = ContactsContract.Contacts.SORT_KEY_PRIMARY;
    // 用户是否手动设置过铃声
    private static final String userSetColumn = "user_set";

    /**
     * The only message what value that ContactMessageHandler acts on, carrying the built contact
     * list in obj.
     */
    private static final int loadMessageWhat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_ring_setting);

        //获取传过来的参数
        Intent intent = getIntent();
        if (null != intent) {
            listId = intent.getStringExtra("listid");
            listType = intent.getStringExtra("listtype");
            ringData = intent.getExtras().getParcelable("ringdata");
        }

        ringtoneMap = new HashMap<String, Integer>();

        contactListView = (IndexListView) findViewById(R.id.contact_list);
        cancelButton = (Button) findViewById(R.id.set_contact_ring_cancel);
        defaultRingButton = (Button) findViewById(R.id.set_contact_ring_save);
        // With fast scroll on, the ListView takes its section labels from ContactAdapter through
        // SectionIndexer.
        contactListView.setFastScrollEnabled(true);
        messageHandler = new ContactMessageHandler();
        queryHandler = new ContactQueryHandler(getContentResolver());
        defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE);

        findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactRingSettingActivity.this.setResult(Activity.RESULT_CANCELED); // 不保存设置，直接返回
                finish();
            }
        });

        defaultRingButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The save runs before setResult and finish, so the caller receives RESULT_OK only
                // after setContactRingTone has been called with the current ringtoneMap.
                saveContactSetting(); //保存设置
                setResult(Activity.RESULT_OK); // 保存
                finish(); //完毕，关闭
            }
        });

        // 关闭当前页面
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactRingSettingActivity.this.setResult(Activity.RESULT_CANCELED); // 不保存设置，直接返回
                finish();
            }
        });

        // Tapping anywhere on a row toggles its checkbox, and the checkbox's own listener set in
        // getView then updates ringtoneMap and checkedStates.
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_item_check);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }

        });
        // Set true here and back to false in onDestroy, so the flag spans this activity's whole
        // lifetime.
        PlayerService.setInSettingRingtone(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerService.setInSettingRingtone(false);
    }

    /**
     * 拦截Back键，直接finish()
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, unlike the two cancel buttons, so Android
        // delivers its default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        //调用AsyncQueryHandler来进行异步查询数据库
        DDLog.d("contact", "begin query");

        // The column order here fixes the indices 0 to 3 read in onQueryComplete, and those
        // getString calls must change with it.
        final String[] projection = new String[]{
                Contacts._ID, Contacts.DISPLAY_NAME,
                Contacts.CUSTOM_RINGTONE, Contacts.SORT_KEY_PRIMARY
        };

        // 联系人查询结果按照SORT_KEY_PRIMARY中的字符排序
        final String selection = null;
        // Token 0 and the null cookie are not read back in onQueryComplete. This runs on every
        // resume, so coming back from another screen reloads the list and resets all selections.
        queryHandler.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI,
                projection, selection, null, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
        DDLog.d("contact", "end query");
    }

    /**
     * 保存联系人设置
     */
    public void saveContactSetting() {
        if (SetRingTone.getInstance() != null) {
            // Passes the whole ringtoneMap, in which contacts the user never touched have no key.
            SetRingTone.getInstance().setContactRingTone(ringtoneMap, ringData, listId, listType);
        }
    }

    /*
     * 获取联系人信息
     */
    private class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            DDLog.d("contact", "query complete in");
            // Clearing first means a new result discards any selections tied to the previous list,
            // even when the cursor turns out empty.
            ringtoneMap.clear();

            // With a null or empty cursor the method returns without posting a message, so the
            // list keeps whatever adapter it had and checkedStates is not replaced.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                DDLog.d("contact", "query complete out");
                return;
            }

            // 先增加自定义过铃声的联系人，再增加没有自定义铃声的联系人
            List<ContentValues> contacts = new ArrayList<ContentValues>();
            List<ContentValues> ringContacts = new ArrayList<ContentValues>();

            cursor.moveToFirst();

            // moveToPosition(i) sets the row on each pass, so the moveToFirst above does not
            // affect which row is read.
            for (int i = 0; i < cursor.getCount(); i++) {  //逐条读取联系人数据
                ContentValues values = new ContentValues();
                cursor.moveToPosition(i);
                String id = cursor.getString(0); // 第0列为_id
                String name = cursor.getString(1);  // 第1列为名字name
                String uri = cursor.getString(2);   //第2列为自定义铃声customringtone
                String sortKey = cursor.getString(3);   // 第3列为sort key

                values.put(idColumn, id);
                values.put(nameColumn, name);
                values.put(customRingtoneColumn, uri);
                values.put(sortKeyColumn, sortKey);
                values.put(userSetColumn, "0"); // 默认没有手动设置过铃声

                // A contact also gets a copy in ringContacts only when its custom ringtone is
                // non-null, is not the system settings ringtone URI, differs from a non-null
                // defaultRingtoneUri and resolves to a Ringtone. Such a contact then appears
                // twice: once in the "!" group and once under its own letter.
                if (uri != null) {
                    if (!uri.equals("content://settings/system/ringtone")) {
                        //不是系统默认铃声
                        if (defaultRingtoneUri != null && !uri.equals(defaultRingtoneUri.toString())) {
                            Ringtone r = RingtoneManager.getRingtone(ContactRingSettingActivity.this, Uri.parse(uri));
                            if (r != null) {
                                ContentValues ringValues = new ContentValues();
                                ringValues.put(idColumn, id);
                                ringValues.put(nameColumn, name);
                                ringValues.put(customRingtoneColumn, uri);
                                // Any sort key containing "***melnodex" maps to section "!" in
                                // getSectionLetter, and getView shows the had_set_ring_contact
                                // header for that section instead of a letter.
                                ringValues.put(sortKeyColumn, "***melnodex"); // 分组显示为"!"
                                ringValues.put(userSetColumn, "0");         // 非手动设置铃声

                                ringContacts.add(ringValues);
                            }
                        }
                    }
                }
                DDLog.d("contact", "2.11");
                // Every contact is added here whatever its ringtone, keeping the provider's
                // localized sort order.
                contacts.add(values);
            }
            cursor.close();

            if (contacts.size() > 0) {
                if (ringContacts.size() > 0) {
                    // Prepending puts all "!" rows before the sorted contacts, so that group's
                    // header comes first in the list.
                    contacts.addAll(0, ringContacts);
                }

                // Sized after the prepend so every adapter position, copies included, has a flag;
                // the loop below makes the all-false start explicit.
                checkedStates = new boolean[contacts.size()];

                for (int j = 0; j < contacts.size(); j++) {
                    checkedStates[j] = false;
                }
                DDLog.d("contact", "5");
                Message msg = new Message();
                msg.what = loadMessageWhat;
                msg.obj = contacts;

                // Only the message is sent here; the adapter itself is built later in
                // handleMessage.
                messageHandler.sendMessage(msg);  //在handler中更新UI
                DDLog.d("contact", "6");
            }
            DDLog.d("contact", "query complete out");
        }

    }

    /*
     * 消息处理句柄，在主线程中更新联系人列表
     */
    private class ContactMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages with loadMessageWhat are expected to carry a List<ContentValues> in
            // obj, and anything else is ignored.
            if (msg.what == loadMessageWhat) {
                List<ContentValues> values = (List<ContentValues>) msg.obj;
                if (values != null) {
                    showContacts(values);
                }
            }

        }

    }

    /**
     * A fresh adapter is built for every result, so positionMap and sectionNames are always
     * recomputed from the new list.
     */
    private void showContacts(List<ContentValues> values) {
        contactAdapter = new ContactAdapter(this, values);
        contactListView.setAdapter(contactAdapter);
    }

    /*
     * 联系人列表Adapter，按首字母分组
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {

        private LayoutInflater inflater;
        private List<ContentValues> contacts;  // 需要显示的所有联系人
        /**
         * Maps each section letter to the first position that has it; later rows with the same
         * letter leave the entry unchanged.
         */
        private HashMap<String, Integer> positionMap;
        /**
         * Sorted in String order, so "!" (0x21) comes before "#" (0x23), which comes before "A" to
         * "Z".
         */
        private String[] sectionNames;

        public ContactAdapter(Context context, List<ContentValues> list) {
            inflater = LayoutInflater.from(context);
            contacts = list;
            positionMap = new HashMap<String, Integer>();
            List<String> letterList;

            // Example: keys "***melnodex", "***melnodex", "li", "wang" give the positionMap
            // {"!":0, "L":2, "W":3} and the sectionNames ["!", "L", "W"].
            for (int i = 0; i < list.size(); i++) {
                String nameSpell = list.get(i).getAsString(sortKeyColumn);
                String firstLetter = getSectionLetter(nameSpell);
                if (!positionMap.containsKey(firstLetter)) {
                    positionMap.put(firstLetter, i);
                }
            }
            Set<String> seetLetter = positionMap.keySet();

            letterList = new ArrayList<String>(seetLetter);
            // 分组按字符顺序排列
            Collections.sort(letterList);

            sectionNames = new String[letterList.size()];
            letterList.toArray(sectionNames);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 得到特定Item的位置
        @Override
        public int getPositionForSection(int section) {

            // section must be an index into sectionNames. Every name there has a positionMap
            // entry, so the unboxing get never meets null.
            String letter = sectionNames[section];
            return positionMap.get(letter);
        }

        // 获取特定位置的分组
        @Override
        public int getSectionForPosition(int position) {

            String letter = getSectionLetter(contacts.get(position)
                    .getAsString(sortKeyColumn));
            // A linear search over the sorted names. For an in-range position the letter is always
            // found, because sectionNames was built from these same rows, so the fallback 0 is not
            // reached.
            for (int i = 0; i < sectionNames.length; i++) {
                if (sectionNames[i].equals(letter)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sectionNames;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 每个Item是一个View，根据情况部分重绘会提高效率
            final ViewHolder2 holder;
            // Rows inflated here carry their ViewHolder2 as a tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_contact, null);
                holder = new ViewHolder2();
                holder.alphaView = (TextView) convertView
                        .findViewById(R.id.contact_item_alpha);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.contact_item_name);
                holder.ringView = (TextView) convertView
                        .findViewById(R.id.contact_item_ring);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.contact_item_check);
                holder.defaultRingButton = (Button) convertView
                        .findViewById(R.id.contact_item_defaultring);
                holder.personRingButton = (Button) convertView
                        .findViewById(R.id.contact_item_personring);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag(); // convertView带有tag，重新获取holder
            }

            final ContentValues contact = contacts.get(position);
            String name = contact.getAsString(nameColumn);
            String customRingTone = contact.getAsString(customRingtoneColumn);
            final String userSet = contact.getAsString(userSetColumn); // 是否手动设置过铃声
            String ringName = "";   // 当前联系人的铃声名，可能为默认铃声
            boolean isDefaultRing = false;
            final String contactId = contact.getAsString(idColumn);
            holder.nameView.setText(name);
            // Any of these shows default_ring and sets isDefaultRing: a null ringtone, the system
            // settings ringtone URI, a URI equal to defaultRingtoneUri, or a URI RingtoneManager
            // cannot resolve. A resolvable URI shows its title instead, which stays empty if
            // getTitle throws NotFoundException.
            if (customRingTone != null) {
                if (!customRingTone.equals("content://settings/system/ringtone")) {
                    //不是系统默认的铃声
                    String defaultStr = "";
                    if (defaultRingtoneUri != null) {
                        defaultStr = defaultRingtoneUri.toString();
                    }
                    if (customRingTone.equals(defaultStr)) {
                        ringName = getApplicationContext().getResources().getString(R.string.default_ring);
                        isDefaultRing = true;
                    } else { // 应用程序外设置的铃声，也应该读出来
                        Uri uri = Uri.parse(customRingTone);
                        Ringtone r = RingtoneManager.getRingtone(ContactRingSettingActivity.this, uri);
                        if (r != null) {
                            try {
                                ringName = r.getTitle(ContactRingSettingActivity.this);
                            } catch (Resources.NotFoundException e) {
                                // 获取不到标题时铃声名保持为空
                            }
                        } else {  //找不到相应的铃声，当成默认铃声处理
                            ringName = getApplicationContext().getResources().getString(R.string.default_ring);
                            isDefaultRing = true;
                        }
                    }
                } else { //没有设置铃声或者是system默认
                    ringName = getApplicationContext().getResources().getString(R.string.default_ring);
                    isDefaultRing = true;
                }
            } else { //设置自定义铃声为null
                ringName = getApplicationContext().getResources().getString(R.string.default_ring);
                isDefaultRing = true;
            }

            // userSet "1" means the default-ring button was tapped on this row, so the text
            // becomes default_ring, while ringName is kept for the person-ring button to restore.
            if (userSet.equals("1")) { //手动设置的铃声
                holder.ringView.setText(R.string.default_ring);
            } else {
                holder.ringView.setText(ringName);
            }

            // Rows already on the default ring show neither button. Otherwise one of the two
            // shows: defaultRingButton while the row keeps its own ring, and personRingButton
            // after the user switched it to default.
            if (isDefaultRing) {
                holder.personRingButton.setVisibility(View.INVISIBLE);
                holder.defaultRingButton.setVisibility(View.INVISIBLE);
            } else {  // 设置了铃声，应该显示两个按钮
                if (userSet.equals("1")) { //用户手动设置的铃声
                    holder.personRingButton.setVisibility(View.VISIBLE);
                    holder.defaultRingButton.setVisibility(View.INVISIBLE);
                } else { // 用户没有手动设置铃声
                    holder.personRingButton.setVisibility(View.INVISIBLE);
                    holder.defaultRingButton.setVisibility(View.VISIBLE);
                }
            }

            // The listener is removed before setChecked on a recycled view. Without that,
            // restoring the checked state would fire a listener and write into ringtoneMap.
            // This restores the check from checkedStates rather than from the recycled view.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedStates[position]);
            // The listener captures this position and contactId and is replaced on every bind, so
            // a recycled checkbox writes only for the row it currently shows.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                ringtoneMap.put(contactId, 1); //选中改变联系人设置值
                                checkedStates[position] = true;
                            } else {
                                ringtoneMap.put(contactId, 0); //选中改变联系人设置值
                                checkedStates[position] = false;
                            }
                        }
                    });

            // Writes 0 for this contact and marks the row's ContentValues as user set. That mark
            // survives recycling because getView reads userSet back from the same object.
            holder.defaultRingButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ringtoneMap.put(contactId, 0);      // 不能更改联系人的铃声
                    contact.put(userSetColumn, "1"); // 设置为手动设置铃声
                    holder.ringView.setText(R.string.default_ring);
                    holder.defaultRingButton.setVisibility(View.INVISIBLE);
                    holder.personRingButton.setVisibility(View.VISIBLE);
                }
            });
            // Copied into a final local so the person-ring listener can restore the title that was
            // shown before the switch to default.
            final String ringTitle = ringName;
            holder.personRingButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing the key, rather than writing 0 or 1, leaves this contact without an
                    // entry in the map passed to setContactRingTone.
                    ringtoneMap.remove(contactId); // map中删除该联系人
                    holder.ringView.setText(ringTitle);
                    contact.put(userSetColumn, "0"); // 设置未手动设置铃声
                    holder.defaultRingButton.setVisibility(View.VISIBLE);
                    holder.personRingButton.setVisibility(View.INVISIBLE);
                }
            });

            String firstLetter = getSectionLetter(contacts.get(position).getAsString(sortKeyColumn));

            // Position 0 compares against " ", which getSectionLetter never returns, so the first
            // row always shows a header. Example: rows with letters "!", "!", "L" show headers at
            // positions 0 and 2 only.
            String previewLetter = position - 1 >= 0 ? getSectionLetter(contacts.get(position - 1)
                    .getAsString(sortKeyColumn)) : " ";
            if (!previewLetter.equals(firstLetter)) {
                holder.alphaView.setVisibility(View.VISIBLE);
                // The "!" group's header shows the had_set_ring_contact string instead of the
                // symbol.
                if (firstLetter.equals("!")) {
                    firstLetter = getApplicationContext().getResources().getString(R.string.had_set_ring_contact);
                }
                holder.alphaView.setText(firstLetter);
                Log.d("contact", "show");
            } else {
                // firstLetter与前一个Item一致，只显示右侧的Name就行了
                holder.alphaView.setVisibility(View.GONE);
                Log.d("contact", "hide");
            }
            return convertView;

        }
    }

    /**
     * Holds the views of one inflated listitem_contact row; getView stores it as that row's tag.
     */
    private static class ViewHolder2 {
        TextView alphaView;
        TextView nameView;
        TextView ringView;
        CheckBox checkBox;
        Button defaultRingButton;
        Button personRingButton;
    }

    /**
     * A null or blank key gives "#", and a key containing "***melnodex" gives "!". Otherwise the
     * key's first character is used: an ASCII letter is upper-cased, and anything else (a digit,
     * or a key starting with a character outside A to Z such as a Chinese one) gives "#". For
     * example, " zhang" gives "Z" and "3com" gives "#".
     */
    private String getSectionLetter(String sortKey) {
        if (sortKey == null)
            return "#";

        String trimed = sortKey.trim();
        if (trimed.length() == 0) {
            return "#";
        }
        if( trimed.indexOf("***melnodex") != -1 ) {
            return "!";
        }

        char firstLetter = sortKey.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstLetter + "").matches()) {
            return (firstLetter + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
