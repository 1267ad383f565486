/*
 * Serializable public-field record for one image: its id, thumbnail and source paths, and
 * selection state.
 */
package cn.lordavex.spurious.model.db_model;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	/** 图片是否被选中 */
	public boolean isSelected = false;

}
