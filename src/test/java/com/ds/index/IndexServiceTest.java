/*
 * Exercises the index service as the service bus hands it out, together with IndexFactory. Each
 * test tags its documents with a fresh unique word and searches only within that tag, so documents
 * left in the shared on-disk index by other tests don't change the counts. The tests cover add and
 * delete by uuid, deletes running alongside adds, VFS output, valueMap fields, and pending beans
 * indexed when their file text arrives.
 */
package com.ds.index;

import static com.ds.index.TestDoc.condition;
import static com.ds.index.TestDoc.find;
import static com.ds.index.TestDoc.names;
import static com.ds.index.TestDoc.uniqueWord;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.common.query.Condition;
import com.ds.common.query.JLuceneIndex;
import com.ds.common.query.Operator;
import com.ds.config.ErrorResultModel;
import com.ds.config.JDSConfig;
import com.ds.index.config.IndexBeanAnnotation;
import com.ds.index.config.IndexConfigFactroy;
import com.ds.index.config.IndexFieldAnnotation;
import com.ds.index.config.JLucene;
import com.ds.index.config.JLuceneBean;
import com.ds.index.service.IndexService;
import com.ds.jds.core.esb.EsbUtil;
import com.ds.vfs.FileInfo;
import com.ds.vfs.index.FileIndex;
import com.ds.vfs.service.VFSClientService;
import com.ds.web.RemoteConnectionManager;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * One test a job, through the service as the service bus hands it out.
 */
class IndexServiceTest {

	/**
	 * Requires the service bus to be configured with an IndexService bean.
	 */
	private final IndexService service = (IndexService) EsbUtil.parExpression("$IndexService");
	private final IndexFactory factory = IndexFactory.getInstance();
	private final IndexConfigFactroy configFactory = IndexConfigFactroy.getInstance();

	@Test
	void addFindAndDeleteByUuid() throws Exception {
		String tag = uniqueWord();
		// The bean that comes back carries the uuid it was given, which the later delete relies
		// on.
		JLuceneIndex first = factory.addIndex(new TestDoc(tag, "first", 1L, "one"));
		assertNotNull(first.getUuid());
		assertEquals(Arrays.asList("first"), names(find(tag)));
		JLucene second = service.addIndex(configFactory.getJLuceneConfig(new TestDoc(tag, "second", 2L, "two"))).getData();
		assertEquals(2, find(tag).size());

		// The config is rebuilt from first, which now has a uuid, so it carries a uuid field.
		// Success is any result that is not an ErrorResultModel.
		assertFalse(service.deleteIndex(configFactory.getJLuceneConfig(first)) instanceof ErrorResultModel);
		List<TestDoc> left = find(tag);
		assertEquals(Arrays.asList("second"), names(left));
		assertEquals(second.getUuid(), left.get(0).getUuid());

		// a file where the index folder should be: the delete reports the error
		second.getFsDirectory().setPath("index/blocked");
		// An empty file now sits where the index folder should be, so the directory can't be
		// opened there.
		Files.write(JDSConfig.Config.dataPath().toPath().resolve("index/blocked"), new byte[0]);
		// If the result were not an error, this cast would throw ClassCastException and fail the
		// test.
		assertNotNull(((ErrorResultModel<Boolean>) service.deleteIndex(second)).getErrdes());

		// deletes that run while documents are added lose none of them
		String busy = uniqueWord();
		// Twenty adds run on the common pool while the main thread runs twenty deletes whose
		// condition (name "none") matches no document.
		CompletableFuture<Void> adds = CompletableFuture.runAsync(() -> {
			for (int i = 0; i < 20; i++) {
				factory.addIndex(new TestDoc(busy, "n" + i, 1L, ""));
			}
		});
		for (int i = 0; i < 20; i++) {
			assertFalse(service.deleteAllIndex(condition(TestDoc.Key.name, Operator.EQUALS, "none")) instanceof ErrorResultModel);
		}
		// Waits for the adds to finish and rethrows any failure from them.
		adds.get();
		assertEquals(20, find(busy).size());
	}

	@Test
	void serviceBusHandsOutItsBeans() {
		assertInstanceOf(IndexServiceImpl.class, service);
		assertInstanceOf(VFSClientService.class, factory.getVfsService());
	}

	/**
	 * With vfsValid set, each document's JSON line is expected to land in
	 * data/vfs/notes/notes.json.
	 */
	@IndexBeanAnnotation(path = "index/vfs", vfsValid = true, vfsPath = "notes", fileName = "notes.json")
	public static class Note implements JLuceneIndex {
		/**
		 * uuid carries no IndexFieldAnnotation; it reaches the document only through the factory's
		 * uuid branch.
		 */
		private String uuid;
		@IndexFieldAnnotation
		private String name;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getUserId() {
			return null;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@Test
	void vfsValidDocumentsAreWrittenToTheirVfsFile() throws Exception {
		String[] jsons = new String[2];
		for (int i = 0; i < 2; i++) {
			Note note = new Note();
			note.setName(uniqueWord());
			// fastjson leaves out null properties by default, so with uuid and userId null, the
			// expected line holds only the name.
			jsons[i] = "{\"name\":\"" + note.getName() + "\"}";
			factory.addIndex(note);
		}
		// The test counts on the VFS writes having finished once an empty task submitted to the
		// updateRemote service has run.
		RemoteConnectionManager.getConntctionService("updateRemote").submit(() -> null).get();
		List<String> lines = Files.readAllLines(JDSConfig.Config.dataPath().toPath().resolve("vfs/notes/notes.json"));
		// Only the last two lines are compared, so lines left in the file by earlier runs don't
		// matter.
		assertEquals(Arrays.asList(jsons), lines.subList(lines.size() - 2, lines.size()));
	}

	@Test
	void valueMapEntriesAreSearchableFields() {
		String tag = uniqueWord();
		TestDoc.add(tag, "labelled", 1L, "", Collections.singletonMap("label", "kept"));
		TestDoc.add(tag, "plain", 2L, "", null);
		assertEquals(Arrays.asList("labelled"), names(find(tag, condition(TestDoc.Key.label, Operator.EQUALS, "kept"))));
	}

	@Test
	void fileTextIsIndexedForPendingBeanAndForNewFile() throws Exception {
		String tag = uniqueWord();
		String path = "files/" + tag + ".txt";
		// The cast gives access to setVfsFilePaths, which the JLucene interface does not declare.
		JLuceneBean pending = (JLuceneBean) configFactory.getJLuceneConfig(new TestDoc(tag, "pending", 3L, "old"));
		pending.setVfsFilePaths(Arrays.asList(path));
		// A bean with VFS file paths is expected to be held pending under that path and not
		// indexed yet.
		service.addIndex(pending);
		assertNotNull(factory.getIndexByPath(path));
		assertTrue(find(tag).isEmpty());

		factory.addFileIndex(new FileInfo(path, path), "a penguin story");
		// Adding the file's text is expected to index the pending bean and drop it from the
		// pending map.
		assertNull(factory.getIndexByPath(path));
		assertEquals(Arrays.asList("pending"), names(find(tag, condition(TestDoc.Key.text, Operator.LIKE, "penguin"))));

		String word = uniqueWord();
		factory.addFileIndex(new FileInfo("files/other.txt", "files/other.txt"), "the " + word + " file");
		Condition<TestDoc.Key, FileIndex> byText = new Condition<TestDoc.Key, FileIndex>(TestDoc.Key.text, Operator.LIKE, word);
		byText.setIndex(new FileIndex());
		List<FileIndex> files = service.search(byText).getData();
		assertEquals(1, files.size());
		assertEquals("files/other.txt", files.get(0).getPath());
		// The matched word comes back wrapped in <b> tags in the highlighted text field.
		assertEquals("the <b>" + word + "</b> file", files.get(0).getText().toString());
	}

}
