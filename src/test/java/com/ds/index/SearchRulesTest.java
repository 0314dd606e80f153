/*
 * Checks the search and delete rules of IndexServiceImpl, called directly rather than through the
 * bus. It covers range, null, term, LIKE and IN operators, child conditions, ordering, paging,
 * highlighting, and rebuilding a bean when its JSON is missing. It also checks how the directory
 * class picks a Lucene Directory, and the path helpers of IndexSyncLocal. Each test searches
 * within its own unique tag.
 */
package com.ds.index;

import static com.ds.index.TestDoc.add;
import static com.ds.index.TestDoc.condition;
import static com.ds.index.TestDoc.find;
import static com.ds.index.TestDoc.names;
import static com.ds.index.TestDoc.uniqueWord;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.common.query.Condition;
import com.ds.common.query.Operator;
import com.ds.common.query.Order;
import com.ds.common.query.Page;
import com.ds.config.ErrorResultModel;
import com.ds.config.JDSConfig;
import com.ds.config.ListResultModel;
import com.ds.config.ResultModel;
import com.ds.index.TestDoc.Key;
import com.ds.index.config.IndexConfigFactroy;
import com.ds.index.config.JLucene;
import com.ds.index.config.bean.JFSDirectory;
import com.ds.index.highlight.BoldFormatter;
import com.ds.index.sync.IndexSyncLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.jupiter.api.Test;

/**
 * The rules that search, delete and the index directory rest on.
 */
class SearchRulesTest {

	private final IndexServiceImpl service = new IndexServiceImpl();

	/**
	 * Sorted so the checks don't depend on the order of the hits.
	 */
	private static List<Long> nums(List<TestDoc> docs) {
		List<Long> nums = new ArrayList<Long>();
		for (TestDoc doc : docs) {
			nums.add(doc.getNum());
		}
		Collections.sort(nums);
		return nums;
	}

	@Test
	void rangesAndNull() {
		String tag = uniqueWord();
		add(tag, "one", 1L, "", Collections.singletonMap("label", "set"));
		add(tag, "five", 5L, "", Collections.singletonMap("label", "set"));
		add(tag, "nine", 9L, "", null);
		// Strict bounds exclude 5; the _EQUAL_TO forms include it.
		assertEquals(Arrays.asList(1L), nums(find(tag, condition(Key.num, Operator.LESS_THAN, 5))));
		assertEquals(Arrays.asList(1L, 5L), nums(find(tag, condition(Key.num, Operator.LESS_THAN_EQUAL_TO, 5))));
		assertEquals(Arrays.asList(9L), nums(find(tag, condition(Key.num, Operator.GREATER_THAN, 5))));
		assertEquals(Arrays.asList(5L, 9L), nums(find(tag, condition(Key.num, Operator.GREATER_THAN_EQUAL_TO, 5))));
		// BETWEEN with [1, 5] keeps both ends; a one-element list leaves num unbounded, so all
		// three documents match.
		assertEquals(Arrays.asList(1L, 5L), nums(find(tag, condition(Key.num, Operator.BETWEEN, Arrays.asList(1, 5)))));
		assertEquals(Arrays.asList(1L, 5L, 9L), nums(find(tag, condition(Key.num, Operator.BETWEEN, Arrays.asList(5)))));
		// NULL matches only the document added without a label entry in its valueMap.
		assertEquals(Arrays.asList(9L), nums(find(tag, condition(Key.label, Operator.NULL, ""))));
	}

	@Test
	void termsLikeInAndChildConditions() {
		String tag = uniqueWord();
		add(tag, "alpha", 1L, "a river otter", null);
		add(tag, "beta", 2L, "a mountain goat", null);
		add(tag, "Gamma Ray (3)", 3L, "a river trout", null);
		assertEquals(3, find(tag).size());
		assertEquals(Arrays.asList("alpha"), names(find(tag, condition(Key.name, Operator.EQUALS, "alpha"))));
		assertEquals(2, find(tag, condition(Key.name, Operator.NOT_EQUAL, "alpha")).size());
		// "rive" matches the start of "river" in two texts but not "mountain".
		assertEquals(2, find(tag, condition(Key.text, Operator.LIKE, "rive")).size());
		assertEquals(2, find(tag, condition(Key.name, Operator.IN, Arrays.asList("alpha", "beta"))).size());
		assertEquals(Arrays.asList("Gamma Ray (3)"), names(find(tag, condition(Key.name, Operator.NOT_IN, Arrays.asList("alpha", "beta")))));
		// A name with spaces and parentheses is matched whole by IN; the unknown "x" adds nothing.
		assertEquals(Arrays.asList("Gamma Ray (3)"), names(find(tag, condition(Key.name, Operator.IN, Arrays.asList("Gamma Ray (3)", "x")))));
		// An empty IN list matches nothing, and an empty NOT_IN list excludes nothing.
		assertTrue(find(tag, condition(Key.name, Operator.IN, Collections.emptyList())).isEmpty());
		assertEquals(3, find(tag, condition(Key.name, Operator.NOT_IN, Collections.emptyList())).size());
		assertEquals(Arrays.asList("Gamma Ray (3)"), names(find(tag, condition(Key.name, Operator.LIKE, "(3)"))));
		Condition<Key, TestDoc> river = condition(Key.text, Operator.LIKE, "river");
		// Child conditions narrow the parent: river texts minus alpha leaves only Gamma.
		river.getChildConditionList().add(condition(Key.name, Operator.NOT_EQUAL, "alpha"));
		assertEquals(Arrays.asList("Gamma Ray (3)"), names(find(tag, river)));
	}

	@Test
	void pagingOrderHighlightAndDocumentsWithoutJson() throws Exception {
		String tag = uniqueWord();
		for (String name : new String[] {"a", "b", "c"}) {
			add(tag, name, 1L, "the otter of " + name, null);
			// The 2 ms pause keeps the three createtime values apart so the ordering is
			// deterministic.
			Thread.sleep(2);
		}
		Condition<Key, TestDoc> condition = condition(Key.tag, Operator.EQUALS, tag);
		// true sorts oldest first, giving a, b, c.
		condition.getOrderByList().add(new Order<Key>(Key.createtime, true));
		assertEquals(Arrays.asList("a", "b", "c"), names(service.search(condition).getData()));
		// Page 2 of size 2 skips two hits and leaves c, while getSize still reports all 3 matches.
		condition.setPage(new Page(2, 2));
		ListResultModel<List<TestDoc>> page = service.search(condition);
		assertEquals(3, page.getSize());
		assertEquals(Arrays.asList("c"), names(page.getData()));
		// With no order given, the hits come back newest first.
		assertEquals(Arrays.asList("c", "b", "a"), names(find(tag)));

		List<TestDoc> hits = find(tag, condition(Key.text, Operator.LIKE, "otter"));
		// Under that newest-first order, index 2 is document a, whose text is expected with
		// "otter" bolded.
		assertEquals("the <b>otter</b> of a", hits.get(2).getText().toString());

		String bare = uniqueWord();
		JLucene lucene = IndexConfigFactroy.getInstance().getJLuceneConfig(new TestDoc(bare, "bare", 7L, "plain text"));
		// With no JSON, the bean must be rebuilt from its stored fields; uuid and createtime are
		// still expected to be filled.
		lucene.setJson(null);
		service.addIndex(lucene);
		TestDoc rebuilt = find(bare).get(0);
		assertEquals("bare", rebuilt.getName());
		assertEquals(Long.valueOf(7), rebuilt.getNum());
		assertEquals("plain text", rebuilt.getText().toString());
		assertNotNull(rebuilt.getUuid());
		assertNotNull(rebuilt.getCreatetime());
	}

	@Test
	void deleteByCondition() {
		String tag = uniqueWord();
		add(tag, "alpha", 1L, "", null);
		add(tag, "beta", 2L, "", null);
		Condition<Key, TestDoc> alpha = condition(Key.tag, Operator.EQUALS, tag);
		alpha.getChildConditionList().add(condition(Key.name, Operator.EQUALS, "alpha"));
		service.deleteAllIndex(alpha);
		assertEquals(Arrays.asList("beta"), names(find(tag)));

		// "many" is not a number, so the delete is expected to fail, name the bad value in its
		// error, and leave beta in place.
		ResultModel<Boolean> result = service.deleteAllIndex(condition(Key.num, Operator.LESS_THAN, "many"));
		assertTrue(((ErrorResultModel<Boolean>) result).getErrdes().contains("many"));
		assertEquals(1, find(tag).size());
	}

	@Test
	void directoryClassChoosesDiskOrMemory() throws Exception {
		JFSDirectory fsDirectory = new JFSDirectory();
		fsDirectory.setPath("index/dirs");
		// Each file-system class is expected to be created as that exact class, opened at the data
		// folder plus "index/dirs".
		for (Class<?> clazz : new Class<?>[] {NIOFSDirectory.class, MMapDirectory.class, SimpleFSDirectory.class}) {
			fsDirectory.setFsDirectoryClass(clazz);
			Directory directory = IndexFactory.getFSDirectory(fsDirectory);
			assertEquals(clazz, directory.getClass());
			assertEquals(JDSConfig.Config.dataPath().toPath().resolve("index/dirs").toAbsolutePath(), ((FSDirectory) directory).getDirectory());
		}
		// Any other class is expected to fall back to an in-memory RAMDirectory.
		fsDirectory.setFsDirectoryClass(String.class);
		assertInstanceOf(RAMDirectory.class, IndexFactory.getFSDirectory(fsDirectory));
	}

	@Test
	void boldFormatterAndPaths() throws Exception {
		Highlighter highlighter = new Highlighter(new BoldFormatter(), new QueryScorer(new TermQuery(new Term("f", "fox"))));
		assertEquals("the <b>fox</b> runs", highlighter.getBestFragment(new StandardAnalyzer(), "f", "the fox runs"));
		// getFolderPath is expected to turn backslashes into slashes, drop the last name, and keep
		// a trailing slash; "a/b/" gives "a/", and a bare name gives "".
		assertEquals("a/b/", IndexSyncLocal.getFolderPath("a\\b\\c.txt"));
		assertEquals("a/", IndexSyncLocal.getFolderPath("a/b/"));
		assertEquals("", IndexSyncLocal.getFolderPath("abc"));
		assertEquals("a/b/", IndexSyncLocal.formartPath("a\\b"));
		// formartPath is expected to add a trailing slash, and a run of three slashes comes back
		// as two.
		assertEquals("a//b/", IndexSyncLocal.formartPath("a///b"));
	}

}
