package br.com.solvanex.android.model;

import br.com.solvanex.android.model.vo.DownSamplesLinkDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/**
 * Card images: the smallest down-sample that covers the asked size is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicSizedImageHrefTest {

	/** A portrait image's down-samples are keyed by height; one whose width falls short of the card is passed over. */
	@Test
	public void portraitDownSampleMustAlsoBeWideEnough() {
		LinkDescriptor link = new LinkDescriptor();
		link.href = "full.jpg";
		link.otherData = new HashMap<>();
		link.otherData.put(DynamicSizedImageHref.WIDTH, "1000");
		link.otherData.put(DynamicSizedImageHref.HEIGHT, "2000");
		link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
		link.downSamplesDescriptor.downSamples = new TreeMap<>();
		link.downSamplesDescriptor.downSamples.put(800, "h800.jpg");
		link.downSamplesDescriptor.downSamples.put(1600, "h1600.jpg");

		// 800 high is 400 wide, narrower than the 500 asked for.
		assertEquals("h1600.jpg", new DynamicSizedImageHref(link).getHrefForSize(500, 600, 1f));
	}
}
