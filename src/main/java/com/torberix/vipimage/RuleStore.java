/*
 * Holds the ordered list of replacement rules, loads it from a JSON file when built and writes it
 * back in saveRules. The file holds a "ruleList" array of objects with ruleName, ruleExpress,
 * ruleReplace and ruleSelected keys; each save also adds a "time" stamp. applyRules runs each
 * selected rule in list order, each one on the previous result. The remaining methods set or
 * gather the selected flags that the popup toggles.
 */
package com.torberix.vipimage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;

/**
 * 功能：存储替换规则的类。
 */
public class RuleStore {
	/**
	 * A raw list of ReplaceRule objects; getRules returns this same list, so changes made through
	 * it change the store.
	 */
	private ArrayList rules = new ArrayList();
	private String path; 

	//构造函数。
	public RuleStore(String path) {
		this.path = path;
		
		loadRules(this.path );
	}

	/**
	 * 功能：将一些规则从存储器中取出来。
	 * 
	 */
	private void loadRules(String path) {
		// A null or blank path leaves the list empty.
		if (path == null || path.trim().length() == 0) {
			return;
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			File file = new File(path);
			// A missing file also leaves the list empty, with no error.
			if (file != null && file.exists()) {
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				JsonObject jb = new JsonObject(bis);

				bis.close();
				fis.close();

				rules.clear();
				JsonArray ja = jb.optJsonArray("ruleList");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JsonObject j = ja.optJsonObject(i);
						if (j != null) {
							// A failure reading one entry skips only that entry; a missing
							// ruleSelected is read as true.
							try {
								this.addRule(j.getString("ruleName"),
										j.getString("ruleExpress"),
										j.getString("ruleReplace")
											, j.optBoolean("ruleSelected", true));	
								//{"ruleName":"rule1","ruleExpress":"入","ruleReplace":"人","ruleSelected":true}
							} catch( Exception e)
							{
								
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any other failure is printed and keeps the rules added so far.
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 功能：增加一个替换对象，利用默认的属性。
	 */
	public ReplaceRule addRule(String name, String express, String replace) 
	{
		// Selected defaults to true, so a new rule takes effect at once.
		return addRule(name, express,  replace
				,true);
	}
	
	/**
	 * 功能：增加一个替换对象。
	 */
	public ReplaceRule addRule(String name, String express, String replace
			,boolean selected) 
	{
		// If the expression fails to compile, the constructor swallows the error and the pattern
		// stays null, so apply returns its input unchanged.
		ReplaceRule rule = new ReplaceRule(this, name, express, replace);
		rule.selected = selected;
		rules.add(rule);
		return rule;
	}

	/**
	 * 功能：用规则应用目标字符，返回结果。
	 */
	public String applyRules(String target) {
		// Order matters: if rule A turns "a" into "x" and rule B turns "x" into "y", then "ab"
		// becomes "xb" and then "yb".
		for(Object o : rules)
		{
			ReplaceRule rule = (ReplaceRule)o;
			if (rule != null && rule.selected) {
				target = rule.apply(target);
			}
		}

		return target;
	}

	/**
	 * 功能：为选择的对象全部设为false。
	 */
	public void deselectAll() {
		for(Object o : rules)
		{
			ReplaceRule rule = (ReplaceRule)o;
			
			if (rule != null) {
				//在此处修改布尔值。
				rule.selected = false;
			}
		}
	}

	/**
	 * 功能：搜索所有被选中的结果并返回。
	 */
	public void collectSelected(ArrayList r) {
		// A null r does nothing; selected rules are appended in list order, and r is not cleared
		// first.
		if (r != null) {
			for(Object o : rules)
			{
				ReplaceRule rule = (ReplaceRule)o;
				
				if (rule.selected) {
					r.add(rule);
				}
			}
		}
	}

	/**
	 * 功能：设定当前所有的选择结果都是是否被选择。
	 */
	public void setAllSelected(boolean selected) {
		for(Object o : rules)
		{
			ReplaceRule rule = (ReplaceRule)o;
			
			if (rule != null) {
				//在此处修改布尔值。
				rule.selected = selected;
			}
		}
	}

	/**
	 * 功能：返回可用的规则集合。
	 */
	public ArrayList getRules() {
		return this.rules;
	}

	/**
	 * Writes every rule, deselected ones included, along with its selected flag; a failure is only
	 * printed.
	 */
	public void saveRules() {
		JsonObject jb = new JsonObject();
		try {
			JsonArray ja = new JsonArray();
			for(Object o : rules)
			{
				ReplaceRule rule = (ReplaceRule)o;
			
				JsonObject j = new JsonObject();
				j.put("ruleName", (Object) rule.name);
				j.put("ruleExpress", (Object) rule.express);
				j.put("ruleReplace", (Object) rule.replace);
				j.put("ruleSelected", rule.selected);

				ja.put(j);
			}

			jb.put("ruleList", ja);
			jb.put("time", System.currentTimeMillis());

			// Overwrites the whole file at the same path the store was loaded from.
			BookFileUtil.writeNativeFile(jb.toString(), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
