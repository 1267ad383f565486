/*
 * Public-field holder grouping ImageItem objects by bucketName; count is kept apart from
 * imageList's size.
 */
package cn.lordavex.spurious.model.db_model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public boolean selected = false;
}
