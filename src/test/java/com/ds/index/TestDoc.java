/*
 * Serves as the annotated index bean of the tests, plus static helpers that add documents and
 * search them. find wraps every search in a tag EQUALS condition, so each test sees only documents
 * carrying its own unique word. Properties marked with IndexFieldAnnotation become document
 * fields, while createtime and updatetime are filled only when a result is read back.
 */
package com.ds.index;

import com.ds.common.query.Condition;
import com.ds.common.query.ConditionKey;
import com.ds.common.query.JLuceneIndex;
import com.ds.common.query.Operator;
import com.ds.index.config.IndexBeanAnnotation;
import com.ds.index.config.IndexFieldAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The index bean of the tests, with a property for every stored field name; each test marks its
 * documents with its own tag and searches within that tag.
 */
@IndexBeanAnnotation(path = "index/test")
public class TestDoc implements JLuceneIndex {

	/**
	 * Each key names a stored field. createtime is not an annotated property; the ordering test
	 * relies on it being stored anyway.
	 */
	public enum Key implements ConditionKey {
		tag, name, num, text, label, createtime
	}

	private String uuid;
	private String userId;
	@IndexFieldAnnotation
	private String path = "test";
	@IndexFieldAnnotation
	private String tag;
	@IndexFieldAnnotation
	private String name;
	@IndexFieldAnnotation
	private Long num;
	/**
	 * The only highlighted field, so search results come back with <b> tags only in text.
	 */
	@IndexFieldAnnotation(highlight = true)
	private StringBuffer text;
	/**
	 * Not annotated: these are expected to be filled by the service when results are read back.
	 */
	private Long createtime;
	private Long updatetime;

	public TestDoc() {
	}

	public TestDoc(String tag, String name, Long num, String text) {
		this.tag = tag;
		this.name = name;
		this.num = num;
		this.text = new StringBuffer(text);
	}

	/** A word of letters only, found in no other test. */
	static String uniqueWord() {
		// Keeps only the a-f letters of a random UUID, and the "w" prefix keeps the word
		// non-empty. For example, 1b4e28ba-2fa1-11d2-883f-0016d3cca427 gives "wbebafadfdcca".
		return "w" + UUID.randomUUID().toString().replaceAll("[^a-f]", "");
	}

	static TestDoc add(String tag, String name, Long num, String text, Map<String, Object> valueMap) {
		// Goes through IndexFactory with an optional valueMap, whose entries become extra stored
		// fields.
		return (TestDoc) IndexFactory.getInstance().addIndex(new TestDoc(tag, name, num, text), valueMap);
	}

	static Condition<Key, TestDoc> condition(Key key, Operator operator, Object value) {
		Condition<Key, TestDoc> condition = new Condition<Key, TestDoc>(key, operator, value);
		// Sets a TestDoc as the condition's index; the helpers rely on results coming back as
		// TestDoc.
		condition.setIndex(new TestDoc());
		return condition;
	}

	/** The tag's documents that the child conditions match, as the service returns them. */
	@SafeVarargs
	static List<TestDoc> find(String tag, Condition<Key, TestDoc>... children) {
		// The tag condition is the parent, and the children only narrow it further.
		Condition<Key, TestDoc> condition = condition(Key.tag, Operator.EQUALS, tag);
		for (Condition<Key, TestDoc> child : children) {
			condition.getChildConditionList().add(child);
		}
		return new IndexServiceImpl().search(condition).getData();
	}

	static List<String> names(List<TestDoc> docs) {
		List<String> names = new ArrayList<String>();
		for (TestDoc doc : docs) {
			names.add(doc.getName());
		}
		return names;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getNum() {
		return num;
	}

	public void setNum(Long num) {
		this.num = num;
	}

	public StringBuffer getText() {
		return text;
	}

	public void setText(StringBuffer text) {
		this.text = text;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}

	public Long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Long updatetime) {
		this.updatetime = updatetime;
	}

}
