/*
 * Builds an in-memory address book from the phone's contacts and SIM cards, then attaches a
 * UserInfo to entries using a JSON file cache or a list passed in from outside. init loads phone
 * rows, then both SIM URIs, dropping any entry whose normalized number is already held, then
 * merges cached users by id and finally calls the registered listener. getContactsByType splits
 * the shared allDatas list by user and follow state, and getUiData lays those groups out behind
 * header rows. Static helpers normalize and test phone numbers.
 */
package com.fenbenex.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public class AddressBookContact {
    private Context mContext;
    private Cursor mCursor;
    /**
     * Path relative to external storage: hasCache prepends
     * Environment.getExternalStorageDirectory(), and the same relative path is handed to
     * FileHelper for reads and writes.
     */
    private static String fileCachePath = "/fenbenex/download/FileCache";
    /**
     * hasCache looks for a file named Md5Utils.encode of this value, so changing it makes hasCache
     * look for a different file.
     */
    private static String actionCacheName = "contacts";
    /**
     * Raw column names; GetLocalContact reads the contact id and display name through this
     * projection.
     */
    private static final String[] PROJECTION_CONTACTS = new String[]{"_id",
            "display_name"};

    /**
     * These are the column names behind Phone.NUMBER and Phone.TYPE, which GetLocalContact reads
     * from each phone row.
     */
    private static final String[] PROJECTION_CONTACTS_2 = new String[]{"data1",
            "data2"};
    /**
     * Id, name, number and type in one projection, so GetLocalContact2 needs a single query
     * instead of one per contact.
     */
    private static final String[] PROJECTION_CONTACTS_3 = new String[]{"_id",
            "display_name", "data1", "data2"};

    /**
     * Orders ContactInfo by name with a Collator for Locale.CHINA, so names follow that locale's
     * collation rather than raw char codes. A new Collator is fetched on every comparison, and
     * both arguments must be ContactInfo or the casts throw.
     */
    public class Mycomparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ContactInfo c1 = (ContactInfo) arg0;
            ContactInfo c2 = (ContactInfo) arg1;
            Comparator cmp = java.text.Collator.getInstance(java.util.Locale.CHINA);
            return cmp.compare(c1.getName(), c2.getName());
        }
    }

    /**
     * Master list filled by addContat in load order. Every query method reads it, and the merge
     * methods overwrite the user of its entries in place.
     */
    private ArrayList<ContactInfo> allDatas = new ArrayList<ContactInfo>();

    /**
     * Called once at the end of init, after loading and the cache merge have finished.
     */
    public interface IUpdateAddressBookListener {
        void updateAddressBook();
    }

    private IUpdateAddressBookListener mUpdateAddressBook;

    public AddressBookContact(Context cxt) {
        mContext = cxt;

    }

    /**
     * Start time of the last init, used only for its elapsed-time logs.
     */
    private long lLastTime = 0L;

    /**
     * Order matters: phone rows load before SIM rows, so a number found in both keeps the phone
     * entry, and the cache merge must follow all loading so every entry exists to receive its
     * user.
     */
    public void init() {
        lLastTime = System.currentTimeMillis();
        GetLocalContact2();
        GetSimContact("content://icc/adn"); // 获得SIM卡联系人的数据
        GetSimContact("content://sim/adn"); // 获得SIM卡联系人的数据

        long endtime = System.currentTimeMillis();
        // Integer division logs whole seconds, so a run under one second shows 0.
        Log.i("test2 时间点1", (endtime - lLastTime) / 1000 + "秒");

        mergerDataFromFile();


        endtime = System.currentTimeMillis();
        Log.i("test2 时间点2222", (endtime - lLastTime) / 1000 + "秒");

        if (mUpdateAddressBook != null)
            mUpdateAddressBook.updateAddressBook();
    }

    /**
     * A null or empty list writes nothing, leaving any earlier cache in place.
     */
    public void savaToFile(ArrayList<ContactInfo> alllist) {
        if (alllist == null || alllist.size() == 0) return;

        FileHelper.write(fileCachePath, actionCacheName, JsonUtils.genJson(alllist));
    }

    /**
     * Tests for the file under external storage plus fileCachePath whose name is the Md5Utils
     * encoding of actionCacheName.
     */
    public boolean hasCache() {
        String name = Md5Utils.encode(actionCacheName); // 将文件名md5后存储
        File file = new File(Environment.getExternalStorageDirectory()
                + fileCachePath, name);

        boolean b = false;
        // Any exception from exists() is swallowed and reported as no cache.
        try {
            b = file.exists();

            Log.i("test2 file exists", file.exists() + "");

        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Always returns a new list, which is empty when the cache is empty or fails to parse.
     */
    public ArrayList<ContactInfo> readFromFile() {
        ArrayList<ContactInfo> result_datas = new ArrayList<ContactInfo>();

        String cache_data = FileHelper.read(fileCachePath, actionCacheName);
        if (!cache_data.equals("")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Without an element type, Jackson would build its default map objects for the
                // list items instead of ContactInfo.
                JavaType collectionType = getCollectionType(mapper,
                        ArrayList.class, ContactInfo.class);
                ArrayList<ContactInfo> all_datas = (ArrayList<ContactInfo>) mapper
                        .readValue(cache_data, collectionType);
                if (all_datas != null && all_datas.size() > 0)
                    result_datas.addAll(all_datas);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {

            }
        }
        return result_datas;
    }

    /**
     * Builds a parametric JavaType such as ArrayList<ContactInfo> from the raw collection class
     * and its element classes.
     */
    public static JavaType getCollectionType(ObjectMapper mapper,
                                             Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass,
                elementClasses);
    }

    /**
     * Every entry's user is replaced: entries with a matching id in the cache get the cached user,
     * and all others end with null and so fall into the non-user group.
     */
    private void mergerDataFromFile() {
        // 1.从文件获取数据
        ArrayList<ContactInfo> cache_data = readFromFile();

        // 2.先将原有的user置空
        for (ContactInfo contactinfo : allDatas) {
            contactinfo.setUser(null);
        }

        // 3.赋值
        for (ContactInfo contactinfo_cache : cache_data) {
            // Every local entry with the same id receives the user, so the cost is cached size
            // times local size.
            for (ContactInfo contactinfo : allDatas) {
                if (contactinfo.getId() == contactinfo_cache.getId()) {
                    contactinfo.setUser(contactinfo_cache.getUser());

                }
            }
        }

    }

    /**
     * Same id-based replacement as the file merge, but fed from the argument. Server entries with
     * no local id match are dropped, and nothing is written to the cache here.
     */
    public void mergerDataFromServer(ArrayList<ContactInfo> dynamicList) {
        // 2.先将原有的user置空
        for (ContactInfo contactinfo : allDatas) {
            contactinfo.setUser(null);
        }

        // 3.赋值
        for (ContactInfo contactinfo_cache : dynamicList) {
            for (ContactInfo contactinfo : allDatas) {
                if (contactinfo.getId() == contactinfo_cache.getId()) {
                    Log.i("test2 zz id==", contactinfo.getId() + "");

                    contactinfo.setUser(contactinfo_cache.getUser());
                }
            }
        }
    }

    /**
     * Returns a JSON array of id, name and encoded mobile for every contact, or an empty string
     * when the book is empty.
     */
    public String getMobiles() {
        if (getContactsByType(0).size() == 0) // 要返回的手机号码
            return "";

        ArrayList<ContactInfoBase> list = new ArrayList<ContactInfoBase>();

        for (ContactInfo contactinfo_temp : getContactsByType(0)) {
            ContactInfoBase contactInfobase = new ContactInfoBase();
            contactInfobase.setId(contactinfo_temp.getId());
            contactInfobase.setName(contactinfo_temp.getName());
            // Only the mobile goes through DtoUtils.toEncode; id and name are sent as they are.
            contactInfobase.setMobile(DtoUtils.toEncode(contactinfo_temp.getMobile()));
            list.add(contactInfobase);
        }

        return JsonUtils.genJson(list);
    }

    /**
     * Marks the first contact whose user has this user id as followed; later entries linked to the
     * same user keep their old state.
     */
    public void followUser(UserInfo user) {
        if (user == null) return;

        for (ContactInfo contactinfo : allDatas) {
            if (contactinfo.getUser() == null)
                continue;

            if (contactinfo.getUser().getUser_id() == user.getUser_id()) {
                contactinfo.getUser().setFollowed("1");
                return;
            }
        }
    }


    // 根据联系人类型获取
    public ArrayList<ContactInfo> getContactsByType(int type) {
        // Returns a new list whose entries are the shared ContactInfo objects, so callers that
        // change them change allDatas too. An unknown type gives an empty list.
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        switch (type) {
            case 0: // 全部
                list.addAll(allDatas);
                break;
            case 1: // 未关注
                for (ContactInfo contactinfo : allDatas) {
                    if (contactinfo.getUser() != null && contactinfo.getUser().getFollowed().equals("0")) {
                        // Side effect: filtering tags each entry with a row type (2 for linked
                        // users, 1 for non-users); type 0 is left for header rows.
                        contactinfo.setType(2);
                        list.add(contactinfo);
                    }
                }
                break;
            // A followed value other than "0" or "1" puts a linked contact in neither the
            // unfollowed nor the followed group.
            case 2: // 非合狗用户
                for (ContactInfo contactinfo : allDatas) {
                    if (contactinfo.getUser() == null) {
                        contactinfo.setType(1);
                        list.add(contactinfo);
                    }
                }
                break;
            case 3: // 已关注
                for (ContactInfo contactinfo : allDatas) {
                    if (contactinfo.getUser() != null && contactinfo.getUser().getFollowed().equals("1")) {
                        contactinfo.setType(2);
                        list.add(contactinfo);
                    }
                }
                break;
        }

        return list;

    }

    /**
     * Sections appear in the order unfollowed, non-users, followed, and each is preceded by a
     * type-0 header row holding its title and count; empty sections get no header. With 2
     * unfollowed, 0 non-users and 3 followed, the result has 7 rows: header(2), two rows,
     * header(3), three rows.
     */
    public ArrayList<ContactInfo> getUiData() {
        ArrayList<ContactInfo> allUiDatas = new ArrayList<ContactInfo>();

        ArrayList<ContactInfo> unAttention = getContactsByType(1);
        ArrayList<ContactInfo> contacts = getContactsByType(2);
        ArrayList<ContactInfo> attention = getContactsByType(3);

        if (unAttention.size() > 0) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setType(0);
            String titleDes = mContext.getString(R.string.contact_info_title_1);
            contactInfo.setTitle(titleDes);
            contactInfo.setTitleNum(unAttention.size());
            allUiDatas.add(contactInfo);

            allUiDatas.addAll(unAttention);
        }

        if (contacts.size() > 0) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setType(0);
            String titleDes = mContext.getString(R.string.contact_info_title_2);
            contactInfo.setTitle(titleDes);
            contactInfo.setTitleNum(contacts.size());
            allUiDatas.add(contactInfo);

            allUiDatas.addAll(contacts);
        }


        if (attention.size() > 0) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setType(0);
            String titleDes = mContext.getString(R.string.contact_info_title_3);
            contactInfo.setTitle(titleDes);
            contactInfo.setTitleNum(attention.size());
            allUiDatas.add(contactInfo);

            allUiDatas.addAll(attention);
        }

        return allUiDatas;
    }

    // 获得手机本地联系人数据
    private void GetLocalContact() {
        ContentResolver cr = mContext.getContentResolver(); // 获取内容提供器
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                PROJECTION_CONTACTS, null, null, null);
        while (cursor.moveToNext()) {

            int nameFieldColumnIndex = cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME); // 姓名
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(nameFieldColumnIndex);
            Cursor phones = cr
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            PROJECTION_CONTACTS_2,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=?",
                            new String[]{Integer.toString(id)}, null);
            // Returning here ends the whole scan, not just this contact, so later contacts are not
            // read.
            if (phones == null) { // 若游标为空，直接返回
                return;
            }

            while (phones.moveToNext()) { // 迭代获取
                String strPhoneNumber = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // 电话号码
                int phonetype = phones
                        .getInt(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));// 电话类型

                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setName(name);
                contactInfo.setId(id);

                contactInfo.setMobile(GetNumber(strPhoneNumber));
                switch (phonetype) {
                    case 1: // 类型为家庭电话
                        contactInfo.setMobile_label("家庭");
                        break;
                    case 2: // 类型为移动电话
                        contactInfo.setMobile_label("移动");
                        break;
                    case 3: // 类型为工作电话
                        contactInfo.setMobile_label("工作");
                        break;
                    case 4: // 类型为工作传真
                        contactInfo.setMobile_label("工作传真");
                        break;
                    case 5: // 类型为家庭传真
                        contactInfo.setMobile_label("家庭传真");
                        break;
                    case 0: // 类型为手机
                        contactInfo.setMobile_label("手机");
                        break;
                    default:
                        contactInfo.setMobile_label("其他");
                        break;
                }

                // Duplicate check is by normalized number against everything loaded so far.
                if (!IsContain(this, contactInfo.getMobile())) {
                    addContat(contactInfo); // 将获取的联系人添加到联系人列表中
                }
            }
            phones.close();
        }
        cursor.close();
    }

    /**
     * Single query over phone rows sorted by display name, so allDatas is in name order before SIM
     * rows are appended. Any exception silently abandons the remaining rows and keeps those
     * already added.
     */
    private void GetLocalContact2() {
        try {
            ContentResolver cr = mContext.getContentResolver(); // 获取内容提供器
            Cursor phones = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION_CONTACTS_3, null, null, "display_name asc");

            if (phones == null) { // 若游标为空，直接返回
                return;
            }

            while (phones.moveToNext()) {
                String name = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // StructuredName._ID resolves to the _id column of the phone data row, so this id
                // belongs to this number's row rather than to the contact as a whole.
                int id = phones.getInt(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID));
                String strPhoneNumber = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // 电话号码
                int phonetype = phones
                        .getInt(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));// 电话类型
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setName(name);
                contactInfo.setId(id);
                contactInfo.setMobile(GetNumber(strPhoneNumber));
                // Type codes 1 to 5 and 0 get fixed labels; any other code gets the fallback
                // label.
                switch (phonetype) {
                    case 1: // 类型为家庭电话
                        contactInfo.setMobile_label("家庭");
                        break;
                    case 2: // 类型为移动电话
                        contactInfo.setMobile_label("移动");
                        break;
                    case 3: // 类型为工作电话
                        contactInfo.setMobile_label("工作");
                        break;
                    case 4: // 类型为工作传真
                        contactInfo.setMobile_label("工作传真");
                        break;
                    case 5: // 类型为家庭传真
                        contactInfo.setMobile_label("家庭传真");
                        break;
                    case 0: // 类型为手机
                        contactInfo.setMobile_label("手机");
                        break;
                    default:
                        contactInfo.setMobile_label("其他");
                        break;
                }

                // If two contacts share a number, only the one read first is kept, under its name.
                if (!IsContain(this, contactInfo.getMobile())) {
                    addContat(contactInfo); // 将获取的联系人添加到联系人列表中
                }
            }
            phones.close();
        } catch (Exception e) {

        }
    }

    // 获得SIM联系人的数据
    private void GetSimContact(String strUri) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(strUri));
            Uri u = intent.getData();
            // A null projection returns every column; name, _id and number are then looked up by
            // column name.
            mCursor = mContext.getContentResolver().query(u, null,
                    null, null, null);
            if (mCursor != null) { // 游标不为空
                while (mCursor.moveToNext()) {
                    ContactInfo contactInfo = new ContactInfo();
                    int nameFieldColumnIndex = mCursor.getColumnIndex("name"); // 姓名
                    int idFieldColumnIndex = mCursor.getColumnIndex("_id"); // 编号
                    contactInfo.setName(mCursor.getString(nameFieldColumnIndex));
                    contactInfo.setId(mCursor.getInt(idFieldColumnIndex));
                    int numberFieldColumnIndex = mCursor.getColumnIndex("number"); // 电话号码
                    contactInfo.setMobile(mCursor.getString(numberFieldColumnIndex));
                    // The raw number is stored first and then replaced by its normalized form, so
                    // duplicate checks see the normalized value.
                    contactInfo.setMobile(GetNumber(contactInfo.getMobile()));
                    if (!IsContain(this, contactInfo.getMobile())) {
                        addContat(contactInfo); // 将SIM卡中的联系人信息添加到联系人队列中
                    }
                }
            }
        } catch (Exception e) {
            Log.i("eoe", e.toString());
        } finally {
            // The shared mCursor is closed and cleared on every path, including after an
            // exception.
            if (mCursor != null) {
                mCursor.close(); // 关闭游标
                mCursor = null;
            }
        }
    }

    /**
     * Scans a fresh copy of allDatas for each check, so loading n numbers costs about n²/2
     * comparisons. The argument must not be null; GetNumber returns "" for missing numbers, so
     * only the first entry with no number is kept.
     */
    private boolean IsContain(AddressBookContact ambook, String un) {
        if (ambook != null) {
            ArrayList<ContactInfo> tempAmbooks = ambook
                    .getContactsByType(0);
            boolean bres_ = false;
            for (int p = 0; p < tempAmbooks.size(); p++) {
                if (un.equals(tempAmbooks.get(p).getMobile())) {
                    bres_ = true;
                    break;
                }
            }
            return bres_;
        } else {
            return false;
        }
    }


    /**
     * Appends without any duplicate check; only the loaders call IsContain first.
     */
    public void addContat(ContactInfo contect) {
        allDatas.add(contect);
    }

    // 设置外部更新监听
    public void setUpdateAddressBookListener(IUpdateAddressBookListener listener) {
        mUpdateAddressBook = listener;
    }

    /**
     * Exact string match by linear scan; an empty array gives false.
     */
    private boolean IsAlreadyCheck(String[] Str, String un) {
        boolean found = false;
        for (int i = 0; i < Str.length; i++) {
            if (un.equals(Str[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns a comma-separated list of the mobile-style entries that match no contact's mobile.
     * Each result starts with a leading comma, e.g. {"12345678901","0101"} against an empty list
     * gives ",12345678901". Matched entries are blanked in the caller's array.
     */
    private String GetNotInContactNumber(String[] Str,
                                         ArrayList<ContactInfo> list) {
        String re = "";
        for (int i = 0; i < Str.length; i++) {
            if (IsUserNumber(Str[i])) {
                for (int l = 0; l < list.size(); l++) {
                    if (Str[i].equals(list.get(l).getMobile())) {
                        Str[i] = "";
                        break;
                    }
                }
                if (!Str[i].equals("")) {
                    re = re + "," + Str[i];
                }
            }
        }
        return re;
    }

    /**
     * True only for strings of at least 11 characters starting with "1", e.g. "12345678901" passes
     * and "0101234567" fails. The argument must not be null.
     */
    public static boolean IsUserNumber(String num) {
        boolean re = false;
        if (num.length() >= 11) {
            if (num.startsWith("1")) {
                re = true;
            }
        }
        return re;
    }

    // 去掉分隔符、国家码及IP拨号前缀
    public static String GetNumber(String rawNumber) {
        String num = "";

        if (rawNumber != null) {
            // A value that is only a prefix is returned unchanged instead of being stripped to an
            // empty string.
            if (rawNumber.equals("+86") || rawNumber.equals("86")
                    || rawNumber.equals("+12593") || rawNumber.equals("12593")) {
                num = rawNumber;
            } else {
                System.out.println(rawNumber);
                num = rawNumber.replaceAll("-", "").replaceAll(" ", "");
                // The checks run in order, so any number beginning with 86 is treated as carrying
                // that code: "8612345678901" also becomes "12345678901".
                if (num.startsWith("+86")) {
                    num = num.substring(3);
                } else if (num.startsWith("86")) {
                    num = num.substring(2);
                } else if (num.startsWith("+12593")) {
                    num = num.substring(6);
                } else if (num.startsWith("12593")) {
                    num = num.substring(5);
                }
            }
        }

        return num;
    }
}
