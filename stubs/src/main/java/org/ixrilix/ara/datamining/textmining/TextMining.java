package org.ixrilix.ara.datamining.textmining;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixrilix.ara.datamining.textmining.dictionary.word.Syllable;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.extract.ExtractWord;
import org.ixrilix.ara.datamining.textmining.dictionary.word.extract.WordExtractResult;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.ara.datamining.textmining.document.sentence.Sentence;

/**
 * <pre>
 * Stand-in for the engine's morphological analyzer, a plain one: the analysis contents are the
 * title, a line break and the contents; the title is one sentence, the contents split after . ? !
 * and line breaks; each token (a run of letters and digits) is matched to the longest dictionary
 * word it starts with.
 * </pre>
 */
public class TextMining {

    private static final Pattern SENTENCE = Pattern.compile("[^.?!\\n]+[.?!]*");
    private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+");

    public static void mining(Document document) {
        String title = document.getTitle();
        String contents = document.getContents() == null ? "" : document.getContents();
        List<Sentence> sentenceList = new ArrayList<>();

        // positions of contents sentences are past the title line
        int contentsStart = 0;
        if (title != null) {
            sentenceList.add(newSentence(title, 0, title.length(), 0, true));
            contentsStart = title.length() + 1;
            document.setAnalysisContents(title + "\n" + contents);
        } else {
            document.setAnalysisContents(contents);
        }

        Matcher matcher = SENTENCE.matcher(contents);
        while (matcher.find()) {
            if (!matcher.group().isBlank()) {
                sentenceList.add(newSentence(contents, matcher.start(), matcher.end(), contentsStart, false));
            }
        }
        document.setSentenceList(sentenceList);
    }

    /**
     * @param offset where the text starts in the analysis contents
     */
    private static Sentence newSentence(String text, int start, int end, int offset, boolean isTitle) {
        WordDictionary wordDictionary = WordDictionary.getInstance();
        List<ExtractWord> extractWordList = new ArrayList<>();

        Matcher matcher = TOKEN.matcher(text.substring(start, end));
        while (matcher.find()) {
            String token = matcher.group();
            for (int length = token.length(); length > 0; length--) {
                Syllable syllable = wordDictionary.getSyllable(token.substring(0, length));
                if (syllable != null) {
                    extractWordList.add(new ExtractWord(syllable.getDictionaryWords()[0], matcher.start()));
                    break;
                }
            }
        }
        return new Sentence(start + offset, end - 1 + offset, isTitle, new WordExtractResult(extractWordList));
    }
}
