package com.torberix.vipimage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：用于定义替换规则的类。
 */
class ReplaceRule {
	final RuleStore s;
			
	//名称
	public String name;
	//表达式
	public String express;
	//替换内容
	public String replace;
	
	//是否被选择结果。
	public boolean selected;
	
	public Pattern pattern;

	/**
	 * Rules start selected. A null or empty expression leaves pattern null, so apply returns the
	 * text unchanged.
	 */
	public ReplaceRule(RuleStore s, String name, String express, String replace) {
		this.s = s;
		selected = true;
		try {
			this.name = name;
			this.express = express;
			this.replace = replace;

			if (this.express != null && this.express.length() > 0) {
				pattern = Pattern.compile(express);
			} else
				pattern = null;
		} catch (Exception e) {

		}
	}

	/**
	 * 功能：应用本规则，提供输入字符，返回替换后的结果。
	 */
	public String apply(String text) {
		if (pattern != null && replace != null) {
			Matcher m = pattern.matcher(text);
			// replaceAll reads $n and backslashes in replace as group references and escapes.
			return m.replaceAll(replace);
		} else
			return text;
	}

	public void update(String name, String express, String replace) {
		try {
			this.name = name;
			this.express = express;
			this.replace = replace;

			// If the expression does not compile, the new texts are still kept but pattern stays
			// as it was, and the rule is deselected.
			if (this.express != null && this.express.length() > 0) {
				pattern = Pattern.compile(express);
			} else
				pattern = null;
		} catch (Exception e) {
			selected = false;
		}
	}
}
