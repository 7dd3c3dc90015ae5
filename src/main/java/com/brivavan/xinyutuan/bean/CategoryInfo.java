package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;
import com.brivavan.xinyutuan.util.HttpInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Category parsed by Gson. Children come under "subClasss" and carry their parent's id.
 */
public class CategoryInfo {
	public String id;
	public String name;
	@SerializedName("parent_id")
	public String parentId;
	private String image;
	private List<CategoryInfo> subClasss;
	private int icon;

	public String getImage() {
		if (image != null && !image.isEmpty() && !image.contains("://")) {
			return HttpInterface.INSTANCE.imageUrlStatic(image);
		}
		return image;
	}

	public List<CategoryInfo> getSubClasss() {
		return subClasss;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isCategoryAll() {
		return "0".equals(id);
	}

	/**
	 * Gives every category a child list, and a category with children a first child standing for
	 * itself, so picking it selects the whole parent.
	 */
	public void insertSelfCategory() {
		if (subClasss == null) {
			subClasss = new ArrayList<CategoryInfo>();
		} else if (!subClasss.isEmpty()) {
			CategoryInfo self = new CategoryInfo();
			self.id = id;
			self.name = name;
			self.parentId = id;
			self.subClasss = new ArrayList<CategoryInfo>();
			subClasss.add(0, self);
		}
	}
}
