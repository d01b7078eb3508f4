/*
 * Stand-in for the Paoding Chinese analyzer (net.paoding.analysis.analyzer.PaodingAnalyzer), the
 * default of the full-text search in 001_fenrito (com.fenrito.platform.searcher.IndexManager reads
 * the class name from platform.search.analyzer). The real analyzer is served by no package
 * registry, so this Lucene 2.4 Analyzer takes its place: it splits text into lower-cased runs of
 * letters and digits, and makes each CJK character a token of its own (no dictionary).
 * The build takes it from stubs/java, the source root of the stand-ins.
 */
package net.paoding.analysis.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class PaodingAnalyzer extends Analyzer {

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new CharTokenizer(reader);
	}

	/**
	 * Reads the whole text once and hands out its tokens with their start and end offsets.
	 */
	private static final class CharTokenizer extends TokenStream {

		private final Reader reader;
		private String text;
		private int pos;

		CharTokenizer(Reader reader) {
			this.reader = reader;
		}

		@Override
		public Token next(Token reusableToken) throws IOException {
			if (text == null) {
				StringBuilder buffer = new StringBuilder();
				char[] chars = new char[1024];
				int n;
				while ((n = reader.read(chars)) > 0) {
					buffer.append(chars, 0, n);
				}
				text = buffer.toString();
			}
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (isCjk(c)) {
					int start = pos++;
					return token(reusableToken, String.valueOf(c), start, pos);
				}
				if (Character.isLetterOrDigit(c)) {
					int start = pos;
					while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos)) && !isCjk(text.charAt(pos))) {
						pos++;
					}
					return token(reusableToken, text.substring(start, pos).toLowerCase(), start, pos);
				}
				pos++;
			}
			return null;
		}

		private static Token token(Token reusableToken, String term, int start, int end) {
			Token token = reusableToken == null ? new Token() : reusableToken;
			token.clear();
			token.setTermBuffer(term.toCharArray(), 0, term.length());
			token.setStartOffset(start);
			token.setEndOffset(end);
			return token;
		}

		private static boolean isCjk(char c) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
			return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
					|| block == Character.UnicodeBlock.HANGUL_SYLLABLES;
		}

		@Override
		public void close() throws IOException {
			reader.close();
		}
	}
}
