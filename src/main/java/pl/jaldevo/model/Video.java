/*
 * Video metadata round-tripped through JSON: getVideos parses an array, videosToJson writes the
 * same keys back, and getHash digests that serialized text. Videos sort by their uploaded string
 * and link to a YouTube watch page built from id.
 */
package pl.jaldevo.model;

import com.jalvito.util.EncryptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Comparable<Video> {

	private String updated;

	private String uploaded;

	private String title;

	private String description;

	private String thumbnail;

	private String hqThumbnail;

	private int duration;

	private String id;

	public Video() {
	}

	public Video(String updated, String uploaded, String title, String description, String thumbnail, String hqThumbnail, String id) {
		super();
		this.updated = updated;
		this.uploaded = uploaded;
		this.title = title;
		this.description = description;
		this.thumbnail = thumbnail;
		this.hqThumbnail = hqThumbnail;
		this.id = id;
	}

	/**
	 * Invalid JSON gives an empty list. A missing field other than id throws out of the loop, so
	 * only the entries before it are returned; a missing id drops just that entry.
	 */
	public static List<Video> getVideos(String videos) {
		List<Video> result = new ArrayList<Video>();
		try {
			JSONArray vids = new JSONArray(videos);
			for (int i = 0; i < vids.length(); i++) {
				JSONObject vidJson = (JSONObject) vids.get(i);
				Video vid = new Video();
				vid.updated = vidJson.getString("updated");
				vid.uploaded = vidJson.getString("uploaded");
				vid.title = vidJson.getString("title");
				vid.description = vidJson.getString("description");
				vid.thumbnail = vidJson.getString("thumbnail");
				vid.hqThumbnail = vidJson.getString("hqThumbnail");
				// duration must convert to an int; otherwise the loop ends here, as it does for
				// other missing fields.
				vid.duration = vidJson.getInt("duration");
				try {
					vid.id = vidJson.getString("id");
				} catch (Exception e) {
					// videos without an id are skipped
					continue;
				}
				result.add(vid);
			}
		} catch (JSONException ignored) {

		}
		return result;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descr) {
		this.description = descr;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getHqThumbnail() {
		return hqThumbnail;
	}

	public void setHqThumbnail(String hqThumbnail) {
		this.hqThumbnail = hqThumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Appends id directly to the YouTube watch address, with no encoding.
	 */
	public String getUrl() {
		return "https://www.youtube.com/watch?v=" + id;
	}

	/**
	 * Compares uploaded as plain text, character by character, so the order is chronological only
	 * if the strings are in a sortable format.
	 */
	@Override
	public int compareTo(Video o) {
		return uploaded.compareTo(o.uploaded);
	}

	/**
	 * An entry whose put fails is left out, while the rest still serialize.
	 */
	public static String videosToJson(List<Video> vids) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < vids.size(); i++) {
			Video vid = vids.get(i);
			JSONObject entry = new JSONObject();
			try {
				entry.put("updated", vid.updated);
				entry.put("uploaded", vid.uploaded);
				entry.put("title", vid.title);
				entry.put("description", vid.description);
				entry.put("thumbnail", vid.thumbnail);
				entry.put("hqThumbnail", vid.hqThumbnail);
				entry.put("duration", vid.duration);
				entry.put("id", vid.id);
				json.put(entry);
			} catch (JSONException ignored) {
			}
		}
		return json.toString();
	}

	/**
	 * A null list gives an empty string; otherwise, lists that serialize to the same text give the
	 * same result.
	 */
	public static String getHash(List<Video> vids) {
		String ret = "";
		if (vids != null) {
			ret = EncryptionUtil.getMD5Hash(videosToJson(vids));
		}

		return ret;
	}
}
