package com.torberix.vipimage;

import java.util.ArrayList;

//! 图片行对象（继承 ImageBlock，包含多个 segment）
public class GifLine extends ImageBlock {
	// 该行包含的所有数据段（segment）
	private final ArrayList segments = new ArrayList();

	// 当前行的 segment 数量
	public int getSegmentCount() {
		// Row positions and run ranges come from ImageBlock fields, which layoutLines sets.
		return this.segments.size();
	}

	// 按索引获取指定 segment
	public ImageSegment getSegment(final int index) {
		return (ImageSegment) this.segments.get(index);
	}

	// 添加一个 segment 到当前行
	public void addSegment(final ImageSegment segment) {
		this.segments.add(segment);
	}

	// 清空当前行的所有 segment
	public void clearSegments() {
		this.segments.clear();
	}
}
