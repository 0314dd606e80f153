package com.ds.index.example;

import com.ds.common.query.Condition;
import com.ds.common.query.ConditionKey;
import com.ds.common.query.Operator;
import com.ds.config.ListResultModel;
import com.ds.index.config.IndexConfigFactroy;
import com.ds.index.service.IndexService;
import com.ds.jds.core.esb.EsbUtil;
import com.ds.vfs.FileInfo;
import com.ds.vfs.index.FileIndex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Indexes the text files named after the word, then prints each file whose text holds the word,
 * with the word in bold, and the number of hits.
 * Usage: FileSearchExample word file...
 */
public class FileSearchExample {

	/**
	 * The constant's name is the name of the field that is searched.
	 */
	enum FileKey implements ConditionKey {
		text
	}

	public static void main(String[] args) throws Exception {
		IndexService service = (IndexService) EsbUtil.parExpression("$IndexService");
		// Counting starts at 1 because args[0] is the search word.
		for (int i = 1; i < args.length; i++) {
			FileIndex fileIndex = new FileIndex(new FileInfo(args[i], args[i]));
			// The whole file is read into memory as UTF-8.
			fileIndex.setText(new StringBuffer(new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8)));
			service.addIndex(IndexConfigFactroy.getInstance().getJLuceneConfig(fileIndex));
		}
		Condition<FileKey, FileIndex> condition = new Condition<FileKey, FileIndex>(FileKey.text, Operator.LIKE, args[0]);
		// The index bean here decides the class the hits are returned as.
		condition.setIndex(new FileIndex());
		ListResultModel<List<FileIndex>> result = service.search(condition);
		for (FileIndex hit : result.getData()) {
			// The text of a hit has the search word wrapped in <b> tags.
			System.out.println(hit.getPath() + ": " + hit.getText());
		}
		System.out.println(result.getSize() + " hits");
	}

}
