/*
 * Defines the app's local database tables as one greenDAO schema and generates the entity and DAO
 * classes from it. main adds each entity in turn, mostly through three helpers. Each helper lays
 * down shared columns and returns the Entity, so the caller can append its own columns after them.
 * sport makes the base sport row, walkRun a sport row with end time, calorie, duration and
 * required steps, and uploadRecord an upload queue row. Nothing is written until generateAll runs
 * at the end.
 */
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

/**
 * The app's greenDAO schema. The build runs this at generate-sources (Java source launcher, with
 * greendao-generator on its own class path) and writes com.dravafen.app.storage.database into
 * the directory given as the first argument.
 * Boxed types where callers need null or a boxed value, primitives (notNull) elsewhere.
 */
public class DravaFenDaoGenerator {

    public static void main(String[] args) throws Exception {
        // The first argument is the schema version the generated classes carry.
        Schema schema = new Schema(1, "com.dravafen.app.storage.database");

        Entity alarm = schema.addEntity("AlarmItem");
        alarm.setSuperclass("AlarmTime"); // its equals: same uid, hour and minute
        alarm.addIdProperty();
        alarm.addStringProperty("uid");
        alarm.addIntProperty("tag").notNull();
        alarm.addIntProperty("hour").notNull();
        alarm.addIntProperty("minute").notNull();
        alarm.addIntProperty("repeat").notNull();
        alarm.addStringProperty("name");
        alarm.addBooleanProperty("activate").notNull();

        Entity babyNotice = schema.addEntity("BabyNotice");
        babyNotice.addIdProperty();
        babyNotice.addStringProperty("uid");
        babyNotice.addIntProperty("type");
        babyNotice.addStringProperty("title");
        babyNotice.addStringProperty("subtitle");
        babyNotice.addIntProperty("is_sys").notNull();
        // BabyNotice has both a required long createtime and a String create_time; uploadRecord
        // uses the same two names with the types swapped.
        babyNotice.addLongProperty("createtime").notNull();
        babyNotice.addStringProperty("create_time");

        uploadRecord(schema, "BabyUpLoadRecord");

        Entity notice = schema.addEntity("Notice");
        notice.addIdProperty();
        notice.addStringProperty("uid");
        notice.addStringProperty("content");
        notice.addLongProperty("createtime").notNull();
        notice.addStringProperty("create_time");

        // Only the base sport columns come from sport; end time, calorie and duration are added
        // here, and there is no steps column.
        Entity otherSport = sport(schema, "OtherSport");
        otherSport.addLongProperty("end_time").notNull();
        otherSport.addFloatProperty("calorie").notNull();
        otherSport.addFloatProperty("duration").notNull();
        otherSport.addStringProperty("gson");

        // Built by hand, not through sport, so it has only id, uid and start_time.
        Entity shoeOtherSport = schema.addEntity("ShoeOtherSport");
        shoeOtherSport.addIdProperty();
        shoeOtherSport.addStringProperty("uid");
        shoeOtherSport.addLongProperty("start_time").notNull();

        // company goes after isHistory, as the last column of ShoeUpLoadRecord.
        uploadRecord(schema, "ShoeUpLoadRecord").addIntProperty("company").notNull();

        Entity shoeWalkRun = walkRun(schema, "ShoeWalkRun");
        shoeWalkRun.addIntProperty("company").notNull();
        shoeWalkRun.addIntProperty("front_step").notNull();
        shoeWalkRun.addIntProperty("back_step").notNull();

        Entity sport = sport(schema, "Sport");
        sport.addFloatProperty("calorie").notNull();
        sport.addFloatProperty("duration").notNull();
        // No notNull here, so Sport's steps may be null, unlike the required steps that walkRun
        // adds.
        sport.addIntProperty("steps");

        uploadRecord(schema, "UpLoadRecord");

        Entity upstairs = walkRun(schema, "Upstairs");
        upstairs.addFloatProperty("altitude").notNull();
        upstairs.addIntProperty("up_floor").notNull();
        upstairs.addIntProperty("down_floor").notNull();
        upstairs.addFloatProperty("up_distance").notNull();
        upstairs.addFloatProperty("down_distance").notNull();

        Entity userinfo = schema.addEntity("Userinfo");
        userinfo.addIdProperty();
        userinfo.addStringProperty("identifier");
        userinfo.addIntProperty("type").notNull();
        userinfo.addStringProperty("profile");
        userinfo.addStringProperty("address");
        userinfo.addStringProperty("target");
        userinfo.addLongProperty("lasttime");
        userinfo.addIntProperty("battery");
        userinfo.addStringProperty("currenttag");
        userinfo.addStringProperty("currenttagstr");

        walkRun(schema, "WalkRun");

        // args[0] is the output directory; without it the array access throws before any file is
        // written.
        new DaoGenerator().generateAll(schema, args[0]);
    }

    /** A sport row: who, which item, when, where it came from and whether it is uploaded. */
    private static Entity sport(Schema schema, String name) {
        Entity e = schema.addEntity(name);
        // These six come first, in this order, in every entity built here or through walkRun.
        e.addIdProperty();
        e.addStringProperty("uid");
        e.addIntProperty("sport_item_id").notNull();
        e.addLongProperty("start_time").notNull();
        e.addBooleanProperty("upload_status").notNull();
        e.addBooleanProperty("isFromserver").notNull();
        return e;
    }

    /** A timed sport row with steps. */
    private static Entity walkRun(Schema schema, String name) {
        Entity e = sport(schema, name);
        e.addLongProperty("end_time").notNull();
        e.addFloatProperty("calorie").notNull();
        e.addFloatProperty("duration").notNull();
        e.addIntProperty("steps").notNull();
        return e;
    }

    /** A record waiting for upload, oldest first by create_time. */
    private static Entity uploadRecord(Schema schema, String name) {
        Entity e = schema.addEntity(name);
        e.addIdProperty();
        e.addStringProperty("uid");
        e.addLongProperty("create_time").notNull();
        e.addStringProperty("createtime");
        e.addStringProperty("jsonstr");
        e.addStringProperty("str");
        e.addStringProperty("tag");
        // status and isHistory are the required fields of an upload record; the strings may all be
        // null.
        e.addIntProperty("status").notNull();
        e.addBooleanProperty("isHistory").notNull();
        return e;
    }
}
