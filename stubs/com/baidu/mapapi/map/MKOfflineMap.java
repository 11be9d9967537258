// Stand-in for the Baidu map SDK's MKOfflineMap: offline packages of a small city catalogue read
// from <user.dir>/stubs/offline-cities.txt (format described in that file; missing file = empty
// catalogue). Download state is engine-wide (shared by all instances, kept for the process). One
// package downloads at a time, the others wait; the download advances 10% every 300 ms on the main
// thread and each step is reported as onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID) to the
// listener of the instance that started it (unless destroyed). No data is actually fetched.
package com.baidu.mapapi.map;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int STEP = 10;
	private static final long STEP_MS = 300;

	/** top-level records; null until first loaded */
	private static ArrayList<MKOLSearchRecord> catalogue;
	/** local packages by cityID, in the order they were first started */
	private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
	/** the instance whose listener hears of each package's progress */
	private static final Map<Integer, MKOfflineMap> owners = new HashMap<Integer, MKOfflineMap>();
	private static Handler handler;

	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			MKOLUpdateElement e = downloading();
			if (e == null) {
				return;
			}
			e.ratio = Math.min(100, e.ratio + STEP);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
				e.update = false;
			}
			report(e.cityID);
			advance();
		}
	};

	private MKOfflineMapListener listener;
	private boolean destroyed;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		destroyed = false;
		synchronized (MKOfflineMap.class) {
			if (catalogue == null) {
				catalogue = load(new File(System.getProperty("user.dir"), "stubs/offline-cities.txt"));
			}
		}
		return true;
	}

	/** Imports packages copied onto the SD card: the stand-in has none, so 0. */
	public int scan() {
		return 0;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : catalogue()) {
			list.add(r.copy());
		}
		return list;
	}

	/** records (provinces or cities) whose name contains the given text */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		if (name == null || name.trim().length() == 0) {
			return found;
		}
		name = name.trim();
		for (MKOLSearchRecord r : catalogue()) {
			if (r.cityName.contains(name)) {
				found.add(r.copy());
			}
			if (r.childCities != null) {
				for (MKOLSearchRecord child : r.childCities) {
					if (child.cityName.contains(name)) {
						found.add(child.copy());
					}
				}
			}
		}
		return found;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement e : local.values()) {
			list.add(e.copy());
		}
		return list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = local.get(cityID);
		return e == null ? null : e.copy();
	}

	/**
	 * Starts a new download, resumes a suspended one, or re-fetches a finished package that has an
	 * update. False for an unknown city, a province, or a finished package without update.
	 */
	public boolean start(int cityID) {
		MKOLSearchRecord record = find(cityID);
		if (record == null || record.cityType == 1) {
			return false;
		}
		MKOLUpdateElement e = local.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = record.cityName;
			e.serversize = record.size;
			e.status = MKOLUpdateElement.WAITING;
			local.put(cityID, e);
		} else if (e.status == MKOLUpdateElement.FINISHED) {
			if (!e.update) {
				return false;
			}
			e.ratio = 0;
			e.update = false;
			e.status = MKOLUpdateElement.WAITING;
		} else if (e.status == MKOLUpdateElement.SUSPENDED) {
			e.status = MKOLUpdateElement.WAITING;
		}
		owners.put(cityID, this);
		advance();
		return true;
	}

	/** Suspends a downloading or waiting package. */
	public boolean pause(int cityID) {
		MKOLUpdateElement e = local.get(cityID);
		if (e == null
				|| (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		advance();
		return true;
	}

	/** Deletes a package, whatever its state. */
	public boolean remove(int cityID) {
		if (local.remove(cityID) == null) {
			return false;
		}
		owners.remove(cityID);
		advance();
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	// ---- engine ----

	private static ArrayList<MKOLSearchRecord> catalogue() {
		return catalogue == null ? new ArrayList<MKOLSearchRecord>() : catalogue;
	}

	private static MKOLSearchRecord find(int cityID) {
		for (MKOLSearchRecord r : catalogue()) {
			if (r.cityID == cityID) {
				return r;
			}
			if (r.childCities != null) {
				for (MKOLSearchRecord child : r.childCities) {
					if (child.cityID == cityID) {
						return child;
					}
				}
			}
		}
		return null;
	}

	private static MKOLUpdateElement downloading() {
		for (MKOLUpdateElement e : local.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				return e;
			}
		}
		return null;
	}

	/** Lets the first waiting package download when none is, and (re)schedules the next step. */
	private static void advance() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (downloading() == null) {
			for (MKOLUpdateElement e : local.values()) {
				if (e.status == MKOLUpdateElement.WAITING) {
					e.status = MKOLUpdateElement.DOWNLOADING;
					report(e.cityID);
					break;
				}
			}
		}
		handler.removeCallbacks(tick);
		if (downloading() != null) {
			handler.postDelayed(tick, STEP_MS);
		}
	}

	/** Posts (TYPE_DOWNLOAD_UPDATE, cityID) to the owner's listener, if the package still exists. */
	private static void report(final int cityID) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKOfflineMap owner = owners.get(cityID);
				if (local.containsKey(cityID) && owner != null && !owner.destroyed
						&& owner.listener != null) {
					owner.listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		});
	}

	private static ArrayList<MKOLSearchRecord> load(File file) {
		ArrayList<MKOLSearchRecord> top = new ArrayList<MKOLSearchRecord>();
		Map<Integer, MKOLSearchRecord> provinces = new HashMap<Integer, MKOLSearchRecord>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				if (f.length < 5) {
					continue;
				}
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(f[0].trim());
				r.cityType = Integer.parseInt(f[1].trim());
				r.cityName = f[2].trim();
				r.size = r.cityType == 1 ? 0 : Integer.parseInt(f[3].trim());
				int parentID = Integer.parseInt(f[4].trim());
				if (r.cityType == 1) {
					r.childCities = new ArrayList<MKOLSearchRecord>();
					provinces.put(r.cityID, r);
				}
				MKOLSearchRecord parent = provinces.get(parentID);
				if (parentID != 0 && parent != null) {
					parent.childCities.add(r);
					parent.size += r.size;
				} else {
					top.add(r);
				}
			}
		} catch (IOException e) {
			// no catalogue file: empty catalogue
		} catch (NumberFormatException e) {
			// a malformed file counts as no catalogue
			top.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return top;
	}
}
