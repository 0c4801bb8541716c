/*
 * Stores an image's default URL along with downsampled URLs, each keyed by the size of its longer
 * side, and picks the smallest downsample that covers a requested size. Custom serialization
 * writes a version number and the fields, but not the cached aspect ratio, which is worked out
 * again from width and height when first needed.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.DownSamplesLinkDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicSizedImageHref implements Serializable {
	/**
	 * Keys looked up in the link's otherData map.
	 */
	public static String WIDTH = "width";
	public static String HEIGHT = "height";
	
	private static final long serialVersionUID = 1L;
	private String _defaultHref = null;
	/**
	 * -1 means unknown, and the ratio then falls back to 1.0.
	 */
	private int _width = -1;
	private int _height = -1;
	/**
	 * A TreeMap keeps keys in ascending order, so the first match in getHrefForSize is the
	 * smallest one that fits.
	 */
	private Map<Integer, String> _downSampledList = new TreeMap<Integer, String>();
	/**
	 * Not written by writeObject, so it is null after deserialization and filled again on first
	 * use.
	 */
	private Float _ratio = null;
	
	public DynamicSizedImageHref(LinkDescriptor linkDescriptor) {
		_defaultHref = linkDescriptor.href;
		
		if(linkDescriptor.otherData != null) {
			Map<String, ?> otherData = linkDescriptor.otherData;
			
			// Both keys are needed; the values are cast to String, and a non-numeric one throws
			// NumberFormatException.
			if(otherData.containsKey(DynamicSizedImageHref.WIDTH)
			&& otherData.containsKey(DynamicSizedImageHref.HEIGHT)) {
				_width = Integer.parseInt((String) otherData.get(DynamicSizedImageHref.WIDTH));
				_height = Integer.parseInt((String) otherData.get(DynamicSizedImageHref.HEIGHT));
			}
		}
		
		DownSamplesLinkDescriptor downSamplesDescriptor = linkDescriptor.downSamplesDescriptor;
		
		if(downSamplesDescriptor != null && !downSamplesDescriptor.downSamples.isEmpty()) {
			for(Map.Entry<Integer, String> entry : downSamplesDescriptor.downSamples.entrySet()){
				_downSampledList.put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Write order must match readObject exactly.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		//write a version number ahead of the fields
		final long version = 1L;
	    out.writeLong(version);
	    out.writeObject(_defaultHref);
	    out.writeInt(_width);
	    out.writeInt(_height);
	    out.writeObject(_downSampledList);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		//skip the version written by writeObject
		in.readLong();
		_defaultHref = (String) in.readObject();
		_width = in.readInt();
		_height = in.readInt();
		_downSampledList = (TreeMap<Integer, String>) in.readObject();
	}

	public String getDefaultHref() {
		return _defaultHref;
	}
	
	/**
	 * A 2000x1000 image, asked for at 600x300 and 0.5, needs 300x150. Key 200 gives 200x100 and is
	 * rejected; key 400 gives 400x200 and is returned.
	 */
	public String getHrefForSize(int width, int height, float optimizedPercent) {
		int optimizedWidth = Math.round(width * optimizedPercent);
		int optimizedHeight = Math.round(height * optimizedPercent);
		
		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Requesting URL value to get image with width: %d height: %d optimizedPercent: %.2f", 
				 width, height, optimizedPercent);
		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Looking for image with optimizedWidth: %d optimizedHeight %d", 
				 optimizedWidth, optimizedHeight);
		
		for(Map.Entry<Integer, String> entry : _downSampledList.entrySet()){
			int downsizedWidth = 0;
			int downsizedHeight = 0;
			
			// For landscape images the key is the width. Otherwise it is the height, and the width
			// comes from the ratio.
			if(isImageLandscape()) {
			    downsizedWidth = entry.getKey();
		        downsizedHeight = (int) (entry.getKey() / getImageRatio());
			} else {
			    downsizedWidth = (int) (entry.getKey() * getImageRatio());
			    downsizedHeight = entry.getKey();
			}
			
			if(downsizedWidth >= optimizedWidth && downsizedHeight >= optimizedHeight) {
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Found image size that fits our criteria: %dx%d", 
						 downsizedWidth, downsizedHeight);
				return entry.getValue();
			}
			else{
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Rejecting image size: %dx%d", 
						 downsizedWidth, downsizedHeight);
			}
		}
		
		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Could not find an optimal image so just going with the default.");
		
		return _defaultHref;
	}
	
	/**
	 * The default URL comes first, then the downsamples in ascending key order.
	 */
	public List<String> getHrefsForAllSizes() {
		List<String> hrefsForAllSizes = new ArrayList<String>(_downSampledList.size() + 1);
		hrefsForAllSizes.add(_defaultHref);
		hrefsForAllSizes.addAll(_downSampledList.values());
		
		return hrefsForAllSizes;
	}
	
	@Override
	public String toString() {
		String returnString = "Size : " + _width + "x" + _height + "\nDefault : " + _defaultHref;
		
		for(Map.Entry<Integer, String> entry : _downSampledList.entrySet()){
			returnString = returnString.concat("\n" + entry.getKey() + " : " + entry.getValue());
		}
		
		return returnString;
	}
	
    /**
     * Computed once. The ratio is 1.0 unless both dimensions are positive.
     */
    private float getImageRatio() {
        if(_ratio == null) {
            _ratio = 1.0f;
            if(_width > 0 && _height > 0) {
                _ratio = (float) _width / (float) _height;
            }
        }
        
        return _ratio;
    }
    
    /**
     * Square images count as portrait.
     */
    private boolean isImageLandscape() {
        return _width > _height;
    }
}
