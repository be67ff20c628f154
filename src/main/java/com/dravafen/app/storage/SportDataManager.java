/*
 * Sums today's activity for one account from four tables, and stores packages received from
 * devices into those tables. getSportData reads Sport, WalkRun, Upstairs and OtherSport rows whose
 * start time lies between the derived day start and now. getRunSportData reads only Sport rows
 * with item id 4 and WalkRun rows with item id 21. Rows flagged as coming from the server add
 * their stored values straight into the result. Local rows are first gathered in the shared
 * accumulator fields, then get an AppUtil calorie term from their total duration and an AppUtil
 * distance from their total steps. Both readers reuse those instance fields, so the methods are
 * synchronized and reset them between table passes.
 */
package com.dravafen.app.storage;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.communication.DeepSquatPackage;
import com.dravafen.app.communication.HealthWalkPackage;
import com.dravafen.app.communication.JackJumpPackage;
import com.dravafen.app.communication.JoggingPackage;
import com.dravafen.app.communication.PlankPackage;
import com.dravafen.app.communication.PullUpPackage;
import com.dravafen.app.communication.PushUpPackage;
import com.dravafen.app.communication.RopeSkippingPackage;
import com.dravafen.app.communication.SitUpPackage;
import com.dravafen.app.communication.UpstairPackage;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.SportInfo;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.storage.database.OtherSportDao;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.SportDao;
import com.dravafen.app.storage.database.Upstairs;
import com.dravafen.app.storage.database.UpstairsDao;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.storage.database.WalkRunDao;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.QueryBuilder;

class SportDataManager extends DataBabyBaseManager {
	/**
	 * Totals for local rows of the pass in progress: the m-prefixed set holds one group and the
	 * mr-prefixed set a second group (Sport item 4, WalkRun item 21). They only carry meaning
	 * inside one synchronized summing call.
	 */
	private float mcalories = 0;
	private float mduration = 0;
	private int msteps = 0;
	private float mrcalories = 0;
	private float mrduration = 0;
	private int mrsteps = 0;
	private SportInfo mCurSportInfo;

	public SportInfo getmCurSportInfo() {
		return mCurSportInfo;
	}

	public void setmCurSportInfo(SportInfo mCurSportInfo) {
		this.mCurSportInfo = mCurSportInfo;
	}

	/**
	 * Returns an empty SportInfo when the account is null or has no adult profile. Otherwise
	 * totals are built in the order Sport, WalkRun, Upstairs, OtherSport, each pass adding onto
	 * the same info object.
	 */
	public synchronized SportInfo getSportData(Account account) {
		// Initializes the session on first use, because every query below dereferences daoSession.
		if(mDaoMaster == null || daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		SportInfo info = new SportInfo();
		if (account != null) {
			ProfileForAdult mProfile = account.getmProfileForAdult();
			if(mProfile == null){
				return info;
			}
			// The day start is made by formatting now with SDF1 and parsing that string back. Rows
			// count when startTime <= start_time <= now.
			long now = System.currentTimeMillis();
			String dateDay = TimeZoneUtils.convertTimeToString2(now,
					TimeZoneUtils.DravaFenDateFormate.SDF1, true);
			long startTime = TimeZoneUtils.getLongTimeByString(dateDay,
					TimeZoneUtils.DravaFenDateFormate.SDF1, true);
			QueryBuilder<Sport> qb = daoSession.getSportDao().queryBuilder();
			qb.where(SportDao.Properties.Uid.eq(account.getUid()),
					SportDao.Properties.Start_time.ge(startTime),
					SportDao.Properties.Start_time.le(now));
			CloseableListIterator<Sport> it = qb.listIterator();
			// Cleared before the first pass, since an earlier call may have left the mr fields
			// holding WalkRun totals.
			mcalories = 0;
			mduration = 0;
			msteps = 0;
			mrcalories = 0;
			mrduration = 0;
			mrsteps = 0;
			if (it != null) {
				while (it.hasNext()) {
					Sport entity = it.next();
						// Server rows keep their own calories, but distance is still derived here
						// with AppUtil.calDistance(3, height, steps, sex).
						if(entity.getIsFromserver()){
							info.mDuration += entity.getDuration();
							info.mCalories += entity.getCalorie();
							info.mSteps += entity.getSteps();
							info.mDistance += AppUtil.calDistance(
									3, mProfile.getHeight(),
									entity.getSteps(), mProfile.isMale());
						}else{
							// Local Sport rows split on item id: id 4 goes to the mr totals, every
							// other id to the m totals.
							if (entity.getSport_item_id() == 4) {
								mrcalories += entity.getCalorie();
								mrduration += entity.getDuration();
								mrsteps += entity.getSteps();
							} else {
								mcalories += entity.getCalorie();
								mduration += entity.getDuration();
								msteps += entity.getSteps();
							}
						}

				}
			}
			info.mSteps += (msteps + mrsteps);
			info.mDuration += (mduration + mrduration);
			// Each local group adds its summed row calories plus calBasicCalories on its summed
			// duration, cast to int. For example, mrduration 12.7 becomes 12, and the term is
			// calBasicCalories(4, weight, 12).
			info.mCalories += (AppUtil.calBasicCalories(3,
					mProfile.getWeight(), (int) mduration)
					+ mcalories
					+ AppUtil.calBasicCalories(4,
							mProfile.getWeight(), (int) mrduration) + mrcalories);
			info.mDistance +=(AppUtil.calDistance(3,
				mProfile.getHeight(), msteps, mProfile.isMale())
                    + AppUtil.calDistance(
					4, mProfile.getHeight(), mrsteps,
					mProfile.isMale()));
			// All six fields are cleared so that Sport totals do not leak into the WalkRun pass.
			mcalories = 0;
			mduration = 0;
			msteps = 0;
			mrcalories = 0;
			mrduration = 0;
			mrsteps = 0;
			QueryBuilder<WalkRun> qbtWalkrun = daoSession.getWalkRunDao()
					.queryBuilder();
			qbtWalkrun.where(WalkRunDao.Properties.Uid.eq(account.getUid()),
					WalkRunDao.Properties.Start_time.ge(startTime),
					WalkRunDao.Properties.Start_time.le(now));
			CloseableListIterator<WalkRun> itWalkrun = qbtWalkrun.listIterator();
			if (itWalkrun != null) {
				while (itWalkrun.hasNext()) {
					WalkRun entity = itWalkrun.next();
					if(entity.getIsFromserver()){
						info.mDuration += entity.getDuration();
						info.mCalories += entity.getCalorie();
						info.mSteps += entity.getSteps();
						info.mDistance += AppUtil.calDistance(
								4, mProfile.getHeight(),
								entity.getSteps(), mProfile.isMale());
					}else{
						// Local WalkRun rows with item id 21 go to the mr totals. Other ids go to
						// the m totals, and id 11 adds duration and calories but no steps, so it
						// adds no distance either.
						if (entity.getSport_item_id()==21) {
							mrduration += entity.getDuration();
							mrcalories += entity.getCalorie();
							mrsteps +=entity.getSteps();
						} else {
							mduration += entity.getDuration();
							mcalories += entity.getCalorie();
							if(entity.getSport_item_id()!=11){
								msteps += entity.getSteps();
							}
						}
					}
				}
			}
			info.mSteps += (msteps + mrsteps);
			info.mDuration += (mduration + mrduration);
			// WalkRun groups use keys 16 and 21 for both the calorie and the distance helpers,
			// where the Sport pass used 3 and 4.
			info.mCalories += (AppUtil.calBasicCalories(
					16, mProfile.getWeight(),
					(int) mduration)
					+ mcalories
					+ AppUtil.calBasicCalories(21,
							mProfile.getWeight(), (int) mrduration) + mrcalories);
			info.mDistance +=(AppUtil.calDistance(16,
				mProfile.getHeight(), msteps, mProfile.isMale())
                    + AppUtil.calDistance(21,
					mProfile.getHeight(), mrsteps, mProfile.isMale()));
			// Only the m fields are cleared. The mr fields keep their WalkRun values, but neither
			// of the remaining passes reads them.
			mcalories = 0;
			mduration = 0;
			msteps = 0;
			QueryBuilder<Upstairs> upStairs = daoSession.getUpstairsDao()
					.queryBuilder();
			upStairs.where(UpstairsDao.Properties.Uid.eq(account.getUid()),
					UpstairsDao.Properties.Start_time.ge(startTime),
					UpstairsDao.Properties.Start_time.le(now));
			CloseableListIterator<Upstairs> upStairsListIterator = upStairs
					.listIterator();
			if (upStairsListIterator != null) {
				while (upStairsListIterator.hasNext()) {
					Upstairs entity = upStairsListIterator.next();
					if(entity.getIsFromserver()){
						info.mDuration += entity.getDuration();
						info.mCalories += entity.getCalorie();
						info.mSteps += entity.getSteps();
						info.mDistance += AppUtil.calDistance(
								3, mProfile.getHeight(),
								entity.getSteps(), mProfile.isMale());
					}else{
						// Local Upstairs rows form a single group, finished below with key 7.
						mcalories += entity.getCalorie();
						mduration += entity.getDuration();
						msteps += entity.getSteps();
					}

				}
			}
			info.mSteps += msteps;
			info.mDuration += mduration;
			info.mCalories += (AppUtil.calBasicCalories(7,
					mProfile.getWeight(), (int) mduration) + mcalories);
			info.mDistance +=AppUtil.calDistance(7,
					mProfile.getHeight(), msteps, mProfile.isMale());
			mcalories = 0;
			mduration = 0;
			msteps = 0;
			QueryBuilder<OtherSport> qbtOther = daoSession.getOtherSportDao()
					.queryBuilder();
			qbtOther.where(OtherSportDao.Properties.Uid.eq(account.getUid()),
					OtherSportDao.Properties.Start_time.ge(startTime),
					OtherSportDao.Properties.Start_time.le(now));
			CloseableListIterator<OtherSport> itOther = qbtOther.listIterator();
			if (itOther != null) {
				while (itOther.hasNext()) {
					OtherSport entity = itOther.next();
					// OtherSport rows add only duration and calories, never steps or distance.
					// Local rows get no basic-calorie term, unlike the other three tables.
					if(entity.getIsFromserver()){
						info.mCalories +=entity.getCalorie();
						info.mDuration += entity.getDuration();
					}else{
						mcalories +=entity.getCalorie();
						mduration += entity.getDuration();
					}
				}
			}
			info.mDuration += mduration;
			info.mCalories += mcalories;

		}
		return info;
	}

	/**
	 * Same server/local split as getSportData, but only for Sport item 4 and WalkRun item 21. The
	 * start-time filter has no upper bound of now. This method does not initialize the session, so
	 * daoSession must already be set.
	 */
	public synchronized SportInfo getRunSportData(Account account) {
		SportInfo info = new SportInfo();
		if (account != null) {
			ProfileForAdult mProfile = account.getmProfileForAdult();
			if(mProfile != null){
				long now = System.currentTimeMillis();
				String dateDay = TimeZoneUtils.convertTimeToString2(now,
						TimeZoneUtils.DravaFenDateFormate.SDF1, true);
				long startTime = TimeZoneUtils.getLongTimeByString(dateDay,
						TimeZoneUtils.DravaFenDateFormate.SDF1, true);
				QueryBuilder<Sport> qb = daoSession.getSportDao().queryBuilder();
				qb.where(SportDao.Properties.Uid.eq(account.getUid()),
						SportDao.Properties.Sport_item_id.eq(4),
						SportDao.Properties.Start_time.ge(startTime));
				CloseableListIterator<Sport> it = qb.listIterator();
				mcalories = 0;
				mduration = 0;
				msteps = 0;
				if (it != null) {
					while (it.hasNext()) {
						Sport entity = it.next();
						if(entity.getIsFromserver()){
							info.mDuration += entity.getDuration();
							info.mCalories += entity.getCalorie();
							info.mSteps += entity.getSteps();
							// Server rows from both tables get distance with key 3, while local
							// totals below use keys 4 and 21.
							info.mDistance += AppUtil.calDistance(
									3, mProfile.getHeight(),
									entity.getSteps(), mProfile.isMale());
						}else{
							mcalories += entity.getCalorie();
							mduration += entity.getDuration();
							msteps += entity.getSteps();
						}

					}
				}
				info.mSteps += msteps;
				info.mDuration += mduration;
				info.mCalories += (AppUtil.calBasicCalories(4,
						mProfile.getWeight(), (int) mduration)
						+ mcalories);
				info.mDistance += (AppUtil.calDistance(4,
						mProfile.getHeight(), msteps, mProfile.isMale()));
				// Cleared so the WalkRun pass starts from zero.
				mcalories = 0;
				mduration = 0;
				msteps = 0;
				QueryBuilder<WalkRun> qbtWalkrun = daoSession.getWalkRunDao()
						.queryBuilder();
				qbtWalkrun.where(WalkRunDao.Properties.Uid.eq(account.getUid()),
						WalkRunDao.Properties.Sport_item_id.eq(21),
						WalkRunDao.Properties.Start_time.ge(startTime));
				CloseableListIterator<WalkRun> itWalkrun = qbtWalkrun.listIterator();
				if (itWalkrun != null) {
					while (itWalkrun.hasNext()) {
						WalkRun entity = itWalkrun.next();
						if(entity.getIsFromserver()){
							info.mDuration += entity.getDuration();
							info.mCalories += entity.getCalorie();
							info.mSteps += entity.getSteps();
							info.mDistance += AppUtil.calDistance(
									3, mProfile.getHeight(),
									entity.getSteps(), mProfile.isMale());
						}else{
							mduration += entity.getDuration();
							mcalories += entity.getCalorie();
							if(entity.getSport_item_id()!=11){
								msteps += entity.getSteps();
							}
						}
					}
				}
				info.mSteps += msteps;
				info.mDuration += mduration;
				info.mCalories += (AppUtil.calBasicCalories(
						21, mProfile.getWeight(),
						(int) mduration)
						+ mcalories);
				info.mDistance += AppUtil.calDistance(21,
						mProfile.getHeight(), msteps, mProfile.isMale());
				// Left at zero on return, so no totals remain in the fields after this call.
				mcalories = 0;
				mduration = 0;
				msteps = 0;
			}
		}
		return info;
	}

	/**
	 * The HealthWalk, Jogging and RopeSkipping packages each convert themselves into a WalkRun row
	 * for the uid. That row then feeds the WalkRun pass of the readers.
	 */
	public synchronized void insertHealthWalk(HealthWalkPackage entity, String uid) {
		daoSession.getWalkRunDao().insert(entity.getWalkRun(uid));
	}

	public synchronized void insertJogging(JoggingPackage entity, String uid) {
		daoSession.getWalkRunDao().insert(entity.getWalkRun(uid));
	}

	public synchronized void insertRope(RopeSkippingPackage entity, String uid) {
		daoSession.getWalkRunDao().insert(entity.getWalkRun(uid));
	}

	/**
	 * Stair packages become Upstairs rows.
	 */
	public synchronized void insertStair(UpstairPackage entity, String uid) {
		daoSession.getUpstairsDao().insert(entity.getUpstairs(uid));
	}

	/**
	 * JackJump, DeepSquat, Plank, PullUp, PushUp and SitUp packages all become OtherSport rows.
	 */
	public synchronized void insertJackjump(JackJumpPackage entity, String uid) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid));
	}

	public synchronized void insertDeepSquat(DeepSquatPackage entity, String uid) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid));
	}

	/**
	 * Plank conversion also receives the caller's weight and height, unlike the other package
	 * conversions.
	 */
	public synchronized void insertPlank(PlankPackage entity, String uid,
			float weight, float height) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid, weight, height));
	}

	public synchronized void insertPullUp(PullUpPackage entity, String uid) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid));
	}

	public synchronized void insertPushup(PushUpPackage entity, String uid) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid));
	}

	public synchronized void insertSitup(SitUpPackage entity, String uid) {
		daoSession.getOtherSportDao().insert(entity.getOtherSport(uid));
	}


}
