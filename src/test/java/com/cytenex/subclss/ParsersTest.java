package com.cytenex.subclss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytenex.structs.IVStruct;
import com.cytenex.structs.PageStruct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import searchstub.SearchStub;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@BeforeClass
	public static void startStub() throws Exception {
		SearchStub.start();
	}

	@Test
	public void dogpileGivesAPageOfWebResultsAndTwelveImagesOrVideos() {
		List<PageStruct> web = DogpileParser.parseSearchQuery("android", 1);
		assertEquals(10, web.size());
		assertEquals("Android developers", web.get(0).title);
		assertEquals("http://developer.android.example/", web.get(0).url);
		assertEquals("Guides, samples and reference for building Android apps.", web.get(0).description);
		assertEquals("Android forums", DogpileParser.parseSearchQuery("android", 2).get(0).title);

		List<IVStruct> images = DogpileParser.get12Results("android", 0, true);
		assertEquals(12, images.size());
		assertEquals("http://photos.example/android/1.jpg", images.get(0).url);
		assertTrue(images.get(0).tmbUrl.startsWith("http://thumbs.example/"));
		assertEquals("http://www.youtube.com/watch?v=android13", DogpileParser.get12Results("android", 12, false).get(0).url);
	}

	@Test
	public void refusedStatusGivesNoResults() {
		assertTrue(Parser.get12Results("", 0, true).isEmpty());
		assertTrue(BingParser.get12Results("", 0, false).isEmpty());
		assertTrue(DogpileParser.get12Results("", 0, true).isEmpty());
		assertNull(Parser.parseSearchQuery("", 0));
	}

	@Test
	public void queryMatchingNothingGivesAnEmptyList() {
		assertTrue(Parser.parseSearchQuery("zebra", 0).isEmpty());
		assertTrue(BingParser.parseSearchQuery("zebra", 0).isEmpty());
		assertTrue(DogpileParser.parseSearchQuery("zebra", 1).isEmpty());
		assertTrue(Parser.get12Results("zebra", 0, true).isEmpty());
	}
}
