package com.fenbenex.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.myinfo.NewUser;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.FileHelper;
import com.fenbenex.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the server's copy of the address book up to date by sending only what changed since the
 * last upload, and turns the contacts the server reports as new users into the list shown to
 * the user. Contacts are matched by their normalised number.
 */
public class AddressBookContact2 {
	private static String fileCachePath = "/fenbenex/download/FileCache";
	private Context mContext;
	private IUpdateAddressBookListener mUpdateAddressBook;

	// 当前通讯录
	private ArrayList<ContactInfo> allDatas = new ArrayList<ContactInfo>();
	// 新增、修改、删除的联系人
	private ArrayList<ContactInfoBase> m_add = new ArrayList<ContactInfoBase>();
	private ArrayList<ContactInfoBase> m_up = new ArrayList<ContactInfoBase>();
	private ArrayList<ContactInfoBase> m_del = new ArrayList<ContactInfoBase>();
	// 服务器返回的新用户
	private ArrayList<NewUser> showData = new ArrayList<NewUser>();

	public interface IUpdateAddressBookListener {
		void updateAddressBook();
	}

	public AddressBookContact2(Context cxt) {
		mContext = cxt;
	}

	public void setUpdateAddressBookListener(IUpdateAddressBookListener listener) {
		mUpdateAddressBook = listener;
	}

	/**
	 * Reads the phone's contacts, then tells the listener that they can be uploaded.
	 */
	public void init() {
		AddressBookContact contacts = new AddressBookContact(mContext);
		contacts.init();
		allDatas = contacts.getContactsByType(0);

		if (mUpdateAddressBook != null)
			mUpdateAddressBook.updateAddressBook();
	}

	/**
	 * Compares the contacts read by init with the last saved upload and fills m_add, m_up and
	 * m_del.
	 */
	public void getUpLoadData() {
		ArrayList<ContactInfoBase> added = new ArrayList<ContactInfoBase>();
		ArrayList<ContactInfoBase> updated = new ArrayList<ContactInfoBase>();
		ArrayList<ContactInfoBase> deleted = new ArrayList<ContactInfoBase>();

		HashMap<String, ContactInfoBase> saved = new HashMap<String, ContactInfoBase>();
		for (ContactInfoBase base : readFromFile()) {
			if (base.getMobile() != null)
				saved.put(base.getMobile(), base);
		}

		HashMap<String, ContactInfo> current = new HashMap<String, ContactInfo>();
		for (ContactInfo contactInfo : allDatas) {
			String mobile = contactInfo.getMobile();
			if (mobile == null || mobile.equals("") || current.containsKey(mobile))
				continue;
			current.put(mobile, contactInfo);

			ContactInfoBase old = saved.get(mobile);
			if (old == null) {
				added.add(toUpload(contactInfo.getId(), contactInfo.getName(), mobile));
			} else if (old.getId() != contactInfo.getId() || !equals(old.getName(), contactInfo.getName())) {
				updated.add(toUpload(contactInfo.getId(), contactInfo.getName(), mobile));
			}
		}

		for (ContactInfoBase old : saved.values()) {
			if (!current.containsKey(old.getMobile()))
				deleted.add(toUpload(old.getId(), old.getName(), old.getMobile()));
		}

		m_add = added;
		m_up = updated;
		m_del = deleted;
	}

	public ArrayList<ContactInfoBase> getM_add() {
		return m_add;
	}

	public ArrayList<ContactInfoBase> getM_up() {
		return m_up;
	}

	public ArrayList<ContactInfoBase> getM_del() {
		return m_del;
	}

	/**
	 * Takes the contacts the server found among the users and names each after the contact
	 * with the same id.
	 */
	public void setServeDatas(ArrayList<ContactInfo> serveDatas) {
		ArrayList<NewUser> list = new ArrayList<NewUser>();
		if (serveDatas != null) {
			for (ContactInfo serveData : serveDatas) {
				if (serveData.getUser() == null)
					continue;
				NewUser newUser = new NewUser();
				newUser.setUser(serveData.getUser());
				for (ContactInfo contactInfo : allDatas) {
					if (contactInfo.getId() == serveData.getId()) {
						newUser.setName(contactInfo.getName());
						break;
					}
				}
				list.add(newUser);
			}
		}
		showData = list;
	}

	public ArrayList<NewUser> getShowData() {
		return showData;
	}

	/**
	 * Keeps the contacts read by init as the last upload, so the next upload sends only what
	 * changed after it.
	 */
	public void saveToFile() {
		ArrayList<ContactInfoBase> list = new ArrayList<ContactInfoBase>();
		HashMap<String, Boolean> seen = new HashMap<String, Boolean>();
		for (ContactInfo contactInfo : allDatas) {
			String mobile = contactInfo.getMobile();
			if (mobile == null || mobile.equals("") || seen.containsKey(mobile))
				continue;
			seen.put(mobile, true);
			ContactInfoBase base = new ContactInfoBase();
			base.setId(contactInfo.getId());
			base.setName(contactInfo.getName());
			base.setMobile(mobile);
			list.add(base);
		}
		FileHelper.write(fileCachePath, getCacheName(), JsonUtils.genJson(list));
	}

	private ArrayList<ContactInfoBase> readFromFile() {
		ArrayList<ContactInfoBase> result = new ArrayList<ContactInfoBase>();
		String cache_data = FileHelper.read(fileCachePath, getCacheName());
		if (cache_data != null && !cache_data.equals("")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				JavaType type = AddressBookContact.getCollectionType(mapper, ArrayList.class,
						ContactInfoBase.class);
				ArrayList<ContactInfoBase> datas = mapper.readValue(cache_data, type);
				if (datas != null)
					result.addAll(datas);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 每个用户各存一份
	private String getCacheName() {
		SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return "contacts_upload_" + settings.getString("user_id", "");
	}

	private static ContactInfoBase toUpload(int id, String name, String mobile) {
		ContactInfoBase base = new ContactInfoBase();
		base.setId(id);
		base.setName(name);
		base.setMobile(DtoUtils.toEncode(mobile));
		return base;
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
