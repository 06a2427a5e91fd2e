package net.privirex.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.privirex.model.Course;

@RunWith(RobolectricTestRunner.class)
public class JsonBeanMapperTest {

	@Test
	public void readsServerKeysIntoModels() throws Exception {
		List<Course> courses = JsonBeanMapper.listFromJson(Course.class, new JSONArray(
				"[{\"Id\":3,\"Name\":\"会计基础\",\"HasChapter\":\"1\",\"ProductNo\":\"P3\"},{\"Id\":4,\"Name\":\"财经法规\"}]"));
		assertEquals(2, courses.size());
		assertEquals(3, courses.get(0).getId());
		assertEquals("会计基础", courses.get(0).getName());
		assertEquals(1, courses.get(0).getHasChapter());
		assertEquals("P3", courses.get(0).getProductNo());
		assertEquals(4, courses.get(1).getId());
		assertEquals(0, courses.get(1).getHasChapter());
	}
}
