/*
 * Persists per-user profile, device address and goal data as rows of a local greenDAO Userinfo
 * table, each row addressed by an identifier plus an integer type. Every data method first makes
 * sure the shared DAO session exists by calling init with the application instance, then queries
 * the rows matching that pair and works on the first match. Writers insert a new row when none
 * matches and otherwise update the match in place. Readers return null, 0 or a fixed default when
 * no row or field exists. The address column holds either plain text or a JSON object with
 * address, sn and code0 to code5 keys, and the target column holds a JSON array of goal entries;
 * all data methods are synchronized on the single instance.
 */
package com.dravafen.app.storage;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.storage.database.Userinfo;
import com.dravafen.app.storage.database.UserinfoDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the private constructor makes getInstance the only way to obtain it.
 */
public class DataManager extends UserRecordManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    protected static DataManager dataBaseManager = new DataManager();


    public static DataManager getInstance() {
        return dataBaseManager;
    }

    private DataManager() {

    }

    public String getUsername() {
        return username;
    }

    /**
     * Also hands the name to GpsData so its current user follows this one; getUserInfoObject later
     * queries with this stored name.
     */
    public void setUsername(String username) {
        this.username = username;
        GpsData.getInstance().setmCurUser(username);
    }

    /**
     * Upsert of the profile text for the (uid, status_type) pair. Only the profile is written, so
     * an existing row keeps its address and target, while a new row carries just identifier,
     * profile and type.
     */
    public synchronized void updateUserInfo(String uid, String profile, int status_type) {

        // Lazy setup: the session is created on first use from the application instance, so
        // callers need no explicit init beforehand.
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount == null || listAccount.size() == 0) {

            Userinfo account = new Userinfo();
            account.setIdentifier(uid);
            account.setProfile(profile);
            account.setType(status_type);
            userinfoDao.insert(account);

        } else {
            // Only the first match is changed; because inserts happen only when nothing matches,
            // these methods never add a second row for the same pair themselves.
            Userinfo userinfo = listAccount.get(0);
            userinfo.setProfile(profile);
            userinfoDao.update(userinfo);
        }

    }

    /**
     * Stores the address text as given, without JSON wrapping. getAddress, getBleAddress,
     * getSnInfo and getCodeInfo parse this column as a JSON object, so text saved here reads back
     * through them as null or 0 unless it is itself a JSON object.
     */
    public synchronized void updateAddress(String uid, String address, int status_type) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount == null || listAccount.size() == 0) {

            Userinfo account = new Userinfo();
            account.setIdentifier(uid);
            account.setAddress(address);
            account.setType(status_type);
            userinfoDao.insert(account);

        } else {
            Userinfo userinfo = listAccount.get(0);
            userinfo.setAddress(address);
            userinfoDao.update(userinfo);
        }

    }

    /**
     * Wraps the address, serial string and the first six codes into one JSON object before storing
     * it; address "A", sn "S" and codes {1,2,3,4,5,6} give an object with "address":"A", "sn":"S"
     * and "code0":1 through "code5":6. code_array must hold at least six entries, or the loop
     * throws ArrayIndexOutOfBoundsException before anything is written.
     */
    public synchronized void updateAddress(String uid, String address, int status_type,int[] code_array,String sn) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        JSONObject json_address = new JSONObject();
        String str_address=null;
        try {
            json_address.put("address",address);
            json_address.put("sn",sn);
            for(int i=0;i<6;i++)
                json_address.put("code"+ i,code_array[i]);
            str_address = json_address.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listAccount == null || listAccount.size() == 0) {

            Userinfo account = new Userinfo();
            account.setIdentifier(uid);
            account.setAddress(str_address);
            account.setType(status_type);
            userinfoDao.insert(account);

        } else {
            Userinfo userinfo = listAccount.get(0);
            userinfo.setAddress(str_address);
            userinfoDao.update(userinfo);
        }

    }

    /**
     * Sets the address column to null for the pair, creating a row that holds only identifier and
     * type when none exists yet.
     */
    public synchronized void clearAddress(String mCurUser, int accountType) {


        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(mCurUser), UserinfoDao.Properties.Type.eq(accountType));

        List<Userinfo> list = builder.list();
        if (list == null || list.size() == 0) {

            Userinfo account = new Userinfo();
            account.setIdentifier(mCurUser);
            account.setAddress(null);
            account.setType(accountType);
            userinfoDao.insert(account);

        } else {
            Userinfo userinfo = list.get(0);
            userinfo.setAddress(null);
            userinfoDao.update(userinfo);
        }
    }

    /**
     * Raw upsert of the whole target string; the long overload further down instead edits one goal
     * inside an existing JSON array and never creates a row.
     */
    public synchronized void updateTarget(String uid, String target, int status_type) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount == null || listAccount.size() == 0) {

            Userinfo account = new Userinfo();
            account.setIdentifier(uid);
            account.setTarget(target);
            account.setType(status_type);
            userinfoDao.insert(account);

        } else {
            Userinfo userinfo = listAccount.get(0);
            userinfo.setTarget(target);
            userinfoDao.update(userinfo);
        }

    }

    /**
     * Looks up by the name last passed to setUsername, not by a parameter; the session is still
     * initialised when the method then returns null because no name is set.
     */
    public synchronized Userinfo getUserInfoObject(int accountType) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (username == null) {
            return null;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(username), UserinfoDao.Properties.Type.eq(accountType));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            return userinfo;
        }
        return null;
    }

    /**
     * Unlike getAddress, a stored profile that is not valid JSON surfaces as a JSONException to
     * the caller. A null uid, a missing row and a null profile all yield null.
     */
    public synchronized JSONObject getJsonUserInfo(String uid, int status_type) throws JSONException {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid == null) {
            return null;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            if (userinfo.getProfile() != null) {
                return new JSONObject(userinfo.getProfile());
            } else {
                return null;
            }

        }
        return null;
    }

    /**
     * Same lookup as getJsonUserInfo but returns the profile text unparsed.
     */
    public synchronized String getUserInfo(String uid, int status_type) {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid == null) {
            return null;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            return userinfo.getProfile();
        }
        return null;
    }

    /**
     * Returns the whole stored address object; null covers a null uid, no row, a null address and
     * text that does not parse as a JSON object.
     */
    public synchronized JSONObject getAddress(String uid, int status_type) {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid == null) {
            return null;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            if(userinfo.getAddress() != null){
                try {
                    return new JSONObject(userinfo.getAddress());
                } catch (JSONException e) {
                    return null;
                }
            }

            return null;
        }
        return null;
    }

    /**
     * Returns the raw target JSON text, or null when the user name is null or no row matches.
     */
    public synchronized String getTargetString(String mCurUser, int accountType) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (mCurUser != null) {
            UserinfoDao userinfoDao = daoSession.getUserinfoDao();
            QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
            builder.where(UserinfoDao.Properties.Identifier.eq(mCurUser), UserinfoDao.Properties.Type.eq(accountType));

            List<Userinfo> listAccount = builder.list();
            if (listAccount != null && listAccount.size() > 0) {
                Userinfo userinfo = listAccount.get(0);
                return userinfo.getTarget();
            }
        }
        return null;
    }

    /**
     * Scans the target array for the first entry whose sport_item.item_id is 3 and returns its
     * goal_value as an int. Falls back to 10000 when the name is null, no row or target exists, no
     * entry matches, or the JSON is malformed. Example:
     * [{"id":"7","goal_value":"8000","sport_item":{"item_id":3}}] yields 8000.
     */
    public synchronized int getTarget(String mCurUser, int accountType) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (mCurUser != null) {
            UserinfoDao userinfoDao = daoSession.getUserinfoDao();
            QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
            builder.where(UserinfoDao.Properties.Identifier.eq(mCurUser), UserinfoDao.Properties.Type.eq(accountType));

            List<Userinfo> listAccount = builder.list();

            if (listAccount != null && listAccount.size() > 0) {
                Userinfo userinfo = listAccount.get(0);

                String target = userinfo.getTarget();
                if (target != null) {
                    try {
                        JSONArray jarray = new JSONArray(target);

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json = jarray.getJSONObject(i);
                            // goal_value is read before the item_id check, so any earlier entry
                            // lacking it raises JSONException and ends the scan with the default
                            // even if a later entry would match.
                            String goal_value = json.getString("goal_value");

                            int activity_type = json.getJSONObject("sport_item").getInt("item_id");
                            if (activity_type == 3)
                            {
                                // Integer.valueOf throws NumberFormatException, which the catch
                                // below does not handle, when goal_value is not a decimal integer.
                                return Integer.valueOf(goal_value);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return 10000;
    }


    /**
     * Rewrites goal_value of the first entry with sport_item.item_id 3 as a decimal string and
     * saves the whole array back; with the example array above and 12000, that entry becomes
     * "goal_value":"12000" and true is returned. Returns false when nothing was saved: null name,
     * no row, null target, no matching entry, or malformed JSON.
     */
    public synchronized boolean updateTarget(String mCurUser, long lTargetValue, int accountType) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (mCurUser != null) {
            UserinfoDao userinfoDao = daoSession.getUserinfoDao();
            QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
            builder.where(UserinfoDao.Properties.Identifier.eq(mCurUser), UserinfoDao.Properties.Type.eq(accountType));

            List<Userinfo> listAccount = builder.list();

            if (listAccount != null && listAccount.size() > 0) {
                Userinfo userinfo = listAccount.get(0);

                String target = userinfo.getTarget();
                if (target != null) {
                    try {
                        JSONArray jarray = new JSONArray(target);

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json = jarray.getJSONObject(i);
                            int activity_type = json.getJSONObject("sport_item").getInt("item_id");
                            if (activity_type == 3) {
                                json.put("goal_value", String.valueOf(lTargetValue));

                                // This is the same row fetched above; the edit lives only in the
                                // parsed array, so the serialised array must be set and updated
                                // for it to persist.
                                Userinfo infoUpdate = listAccount.get(0);
                                infoUpdate.setTarget(jarray.toString());
                                userinfoDao.update(infoUpdate);

                                return true;
                            }
                        }

                    } catch (JSONException e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as getTarget but returns the matching entry's id field as an int, or 0 when
     * nothing is found; the example array above gives 7.
     */
    public synchronized int getTargetid(String mCurUser, int accountType) {

        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (mCurUser != null) {
            UserinfoDao userinfoDao = daoSession.getUserinfoDao();
            QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
            builder.where(UserinfoDao.Properties.Identifier.eq(mCurUser), UserinfoDao.Properties.Type.eq(accountType));

            List<Userinfo> listAccount = builder.list();

            if (listAccount != null && listAccount.size() > 0) {
                Userinfo userinfo = listAccount.get(0);

                String target = userinfo.getTarget();
                if (target != null) {
                    try {
                        JSONArray jarray = new JSONArray(target);

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json = jarray.getJSONObject(i);
                            // id is read before the item_id check, so an entry without it stops
                            // the scan and yields 0.
                            String id = json.getString("id");

                            int activity_type = json.getJSONObject("sport_item").getInt("item_id");
                            if (activity_type == 3)
                            {
                                return Integer.valueOf(id);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Extracts only the address field of the JSON address object; null when the column is empty,
     * is not JSON, or lacks that key.
     */
    public synchronized String getBleAddress(String uid, int status_type) {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid != null) {
            UserinfoDao userinfoDao = daoSession.getUserinfoDao();
            QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
            builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

            List<Userinfo> listAccount = builder.list();
            if (listAccount != null && listAccount.size() > 0) {
                Userinfo userinfo = listAccount.get(0);
                if(userinfo.getAddress() != null) {
                    try {
                        JSONObject json_address = new JSONObject(userinfo.getAddress());
                        return json_address.getString("address");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }
    /**
     * Reads the sn field written by the five-argument updateAddress; null in every missing or
     * unparsable case.
     */
    public synchronized String getSnInfo(String uid, int status_type) {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid == null) {
            return null;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            if(userinfo.getAddress() != null) {
                try {
                    JSONObject json_address = new JSONObject(userinfo.getAddress());
                    return json_address.getString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
        return null;
    }
    /**
     * code_id selects key "code"+code_id, so 0 to 5 match what updateAddress wrote. Any other id,
     * a null uid, a missing row or an unparsable column gives 0, which cannot be told apart from a
     * stored code of 0.
     */
    public synchronized int getCodeInfo(String uid, int status_type,int code_id) {
        if (daoSession == null) {
            init(DravaFenApplication.INSTANCE);
        }

        if (uid == null) {
            return 0;
        }

        UserinfoDao userinfoDao = daoSession.getUserinfoDao();
        QueryBuilder<Userinfo> builder = userinfoDao.queryBuilder();
        builder.where(UserinfoDao.Properties.Identifier.eq(uid), UserinfoDao.Properties.Type.eq(status_type));

        List<Userinfo> listAccount = builder.list();
        if (listAccount != null && listAccount.size() > 0) {
            Userinfo userinfo = listAccount.get(0);
            if(userinfo.getAddress() != null) {
                try {
                    JSONObject json_address = new JSONObject(userinfo.getAddress());
                    return json_address.getInt("code"+code_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        return 0;
    }


}
