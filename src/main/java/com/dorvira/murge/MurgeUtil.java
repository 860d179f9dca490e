/*
 * Static helpers: a rating label, a comparison between two chains of recording ids, and mapping of
 * connection errors to on-screen messages.
 */
package com.dorvira.murge;

import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.NoConnectivityException;

import java.net.SocketTimeoutException;
import java.util.List;

public class MurgeUtil {
	public static String getRatingEmoji(float rating) {
		// Rounds to the nearest whole number, so 4.5 becomes 5 and 4.4 becomes 4. Anything outside
		// 1 to 5 returns "".
		rating = Math.round(rating);
		if (rating == 5)
			return "\uD83D\uDCAF";
		else if (rating == 4)
			return "\uD83D\uDC4C";
		else if (rating == 3)
			return "\uD83D\uDE36";
		else if (rating == 2)
			return "\uD83D\uDC4E";
		else if (rating == 1)
			return "\uD83D\uDCA9";
		else
			return "";
	}

	/**
	 * An empty prefix always matches. Otherwise each leading id pair is looked up in ObjectCache
	 * and compared.
	 */
	public static boolean startsWith(List<Long> recordingIds, List<Long> prefixRecordingIds) {
		if (prefixRecordingIds.size() > 0) {
			if (recordingIds.size() < prefixRecordingIds.size())
				return false;
			else {
				for (int i = 0; i < prefixRecordingIds.size(); i++) {
					RecordingVO recordingVO1 = ObjectCache.getRecording(recordingIds.get(i));
					RecordingVO recordingVO2 = ObjectCache.getRecording(prefixRecordingIds.get(i));
					if (!isSameMurge(recordingVO1, recordingVO2))
						return false;
				}
			}
		}
		return true;
	}

	private static boolean isSameMurge(RecordingVO recordingVO1, RecordingVO recordingVO2) {
		// Ids must match; murge sizes are compared only when both recordings have a murge.
		return recordingVO1.id == recordingVO2.id &&
				(recordingVO1.murgeVO == null || recordingVO2.murgeVO == null ||
						(recordingVO1.murgeVO.totalRecordings == recordingVO2.murgeVO.totalRecordings));
	}

	/**
	 * Returns true when a message was shown, so the caller handles every other error itself.
	 */
	public static boolean handleConnectionError(Throwable e) {
		if (e instanceof SocketTimeoutException) {
			UiUtil.showInfo(R.string.error_server_timeout);
			return true;
		} else if (e instanceof NoConnectivityException) {
			UiUtil.showInfo(R.string.error_not_connected);
			return true;
		}
		return false;
	}
}
