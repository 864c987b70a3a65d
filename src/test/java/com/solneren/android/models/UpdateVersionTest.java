/*
 * Checks that UpdateVersion.parseJson builds a version record from the update fields and reads
 * forceUpdate as a flag.
 */
package com.solneren.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weibo4android.org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

	@Test
	public void parsesTheVersionRecordAndItsForceFlag() throws Exception {
		JSONObject json = new JSONObject().put("swLink", "http://h/files/update.apk").put("maxVersion", "2.0.0")
				.put("swReadme", "notes").put("serverVersion", "2.0.0").put("suggestVersion", "1.5.0");
		// Without a forceUpdate field the result is null, not a record with a default flag.
		assertNull(UpdateVersion.parseJson(json));
		// JSONObject.put returns the same object, so each later call changes and reuses json; "1"
		// sets the flag and "0" clears it.
		UpdateVersion version = UpdateVersion.parseJson(json.put("forceUpdate", "1"));
		assertEquals("http://h/files/update.apk", version.getSwLink());
		assertEquals("2.0.0", version.getMaxVersion());
		assertEquals("notes", version.getSwReadme());
		assertEquals("1.5.0", version.getSuggestVersion());
		assertTrue(version.isNeedForceUpdate());
		assertFalse(UpdateVersion.parseJson(json.put("forceUpdate", "0")).isNeedForceUpdate());
		// A null object gives null rather than an exception.
		assertNull(UpdateVersion.parseJson(null));
	}
}
