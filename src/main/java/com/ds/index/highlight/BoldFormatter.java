/*
 * A Lucene highlighter formatter that wraps each scoring token group in bold tags and returns all
 * other text unchanged.
 */
package com.ds.index.highlight;

import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.TokenGroup;

public  class BoldFormatter implements Formatter {

   public String highlightTerm(String originalText, TokenGroup group) {
      // A score of zero or less means the group matched no query term.
      if (group.getTotalScore() <= 0) {
         return originalText;
      }
      return "<b>"+originalText+"</b>";
   }
}
