/*
 * Streams content XML into Content objects, each published to the main activity as soon as its
 * closing tag is read and also kept in contents. startElement clears the text buffer and creates
 * the model object for the element, characters appends text, and endElement copies the trimmed
 * buffer into the current object and attaches finished objects to their parent. Flags record which
 * section is open because names such as question, english and translation are routed differently
 * by section. A content element must open before its children, since they copy content.passageId
 * and content.id.
 */
package app.parse;

import com.quarolor.cedarc.activities.ContentListenerAdapter;
import com.quarolor.cedarc.activities.MainActivity;

import model.Content;
import model.Grammar;
import model.Option;
import model.Question;
import model.Sentence;
import model.StudySentence;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Streams content XML into Content objects. Position in the document is kept in boolean flags,
 * and the element text is kept in a single buffer.
 */
public class ContentParser extends DefaultHandler {
    /**
     * Created when a contents element starts, so a content must not close before contents has
     * opened.
     */
    public ArrayList<Content> contents;
    public interface ContentListener { }

    /**
     * Must be a ContentListenerAdapter, because endElement casts it to reach its owner.
     */
    public ContentListener callback;
    /**
     * Cleared only at start tags, so at an end tag it holds all text since the latest start tag;
     * "<answer> yes </answer>" yields "yes" after trim.
     */
    public String text = "";
    public Content content;
    public Sentence sentence;
    public StudySentence studySentence;
    public Grammar grammar;
    public Question question;
    public boolean inGrammar = false;
    public boolean inFib = false;
    public boolean inWriteSpeak = false;
    /**
     * Set when sentences starts, and cleared only when a sentencepattern element starts, not when
     * sentences ends.
     */
    public boolean inSentences = false;
    public boolean inStSentences = false;
    public boolean inQuestions = false;

    /**
     * Counts content elements started so far, so the first content gives 1; the value is copied
     * into its sentences and sentence-section questions.
     */
    public int contentCount = 0;

    @Override
    public void endElement(String uri, String localName, String tag) throws SAXException {
        // DefaultHandler's versions do nothing, so these super calls only keep the override
        // contract.
        super.endElement(uri, localName, tag);
        // set and contents need no finishing; only these branches form an else-if chain, and the
        // checks below are independent ifs.
        if (localName.equalsIgnoreCase("set")) {
        } else if (localName.equalsIgnoreCase("contents")) {
        } else if (localName.equalsIgnoreCase("content")) {
            contents.add(content);
            // Each content is passed on alone as soon as it closes, while the rest of the document
            // is still being read.
            MainActivity.SetDownloadTask.publishContents(((ContentListenerAdapter) callback).owner, new Content[]{content});
        } else if (localName.equalsIgnoreCase("media")) {
            content.media = text.trim();
        }
        if (localName.equalsIgnoreCase("sentence")) {
            content.sentences.add(sentence);
        }
        if (localName.equalsIgnoreCase("english")) {
            // Inside st_sentences the text goes to the study sentence, otherwise to the current
            // sentence.
            if (!inStSentences) {
                sentence.english = text.trim();
            } else {
                studySentence.english = text.trim();
            }
        }
        if (localName.equalsIgnoreCase("translation")) {
            // A translation inside questions is not stored.
            if (!inQuestions) {
                if (!inStSentences) {
                    sentence.translation = text.trim();
                } else {
                    studySentence.translation = text.trim();
                }
            }
        }
        if (localName.equalsIgnoreCase("st_sentence")) {
            content.studySentences.add(studySentence);
        }
        if (localName.equalsIgnoreCase("st_sentences")) {
            inStSentences = false;
        }
        if (localName.equalsIgnoreCase("questions")) {
            inQuestions = false;
        }
        // Sentence-section questions join the content and grammar questions join the grammar; fib
        // questions were already attached in startElement, so nothing happens for them here.
        if (localName.equalsIgnoreCase("question")) {
            if (inSentences) {
                content.questions.add(question);
            } else if (inGrammar) {
                grammar.questions.add(question);
            } else if (inWriteSpeak) {
                question.text = text.trim();
            }
        }
        // quest, answer and option all fill whichever question was created most recently.
        if (localName.equalsIgnoreCase("quest")) {
            question.text = text.trim();
        }
        if (localName.equalsIgnoreCase("answer")) {
            question.answer = text.trim();
        }
        if (localName.equalsIgnoreCase("option")) {
            question.options.add(new Option(text.trim()));
        }
        if (localName.equalsIgnoreCase("pattern")) {
            content.patterns.add(question);
        }
        if (localName.equalsIgnoreCase("grammar")) {
            inGrammar = false;
            content.grammars.add(grammar);
        }
        if (localName.equalsIgnoreCase("script")) {
            grammar.script = text.trim();
        }
        // A fib reuses a Grammar object to hold its questions, and that object is stored in
        // content.fibs.
        if (localName.equalsIgnoreCase("fib")) {
            inFib = false;
            content.fibs.add(grammar);
        }
        if (localName.equalsIgnoreCase("write_speak")) {
            inWriteSpeak = false;
        }
        if (localName.equalsIgnoreCase("qa")) {
            content.qas.add(question);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Any exception in a start tag, such as a missing attribute reaching parseInt or trim, is
        // printed and parsing goes on, leaving that element's object partly filled.
        try {
            text = "";
            if (localName.equalsIgnoreCase("set")) {
            } else if (localName.equalsIgnoreCase("contents")) {
                contents = new ArrayList<Content>();
            }
            if (localName.equalsIgnoreCase("content")) {
                content = new Content();
                content.id = Integer.parseInt(attributes.getValue("ID"));
                content.passageId = Integer.parseInt(attributes.getValue("PASSAGEID"));
                // The counter rises after the content's ids are read, so its sentences see the new
                // value.
                contentCount++;
            }
            if (localName.equalsIgnoreCase("sentences")) {
                inSentences = true;
                inStSentences = false;
            }
            if (localName.equalsIgnoreCase("sentence")) {
                sentence = new Sentence();
                sentence.id = Integer.parseInt(attributes.getValue("ID"));
                // AUDIOMARK is "start-end"
                String[] s = attributes.getValue("AUDIOMARK").trim().split("-");
                sentence.audioStart = Integer.parseInt(s[0]);
                sentence.audioEnd = Integer.parseInt(s[1]);
                sentence.passageId = content.passageId;
                sentence.contentCount = contentCount;
            }
            if (localName.equalsIgnoreCase("st_sentences")) {
                inStSentences = true;
            }
            if (localName.equalsIgnoreCase("st_sentence")) {
                studySentence = new StudySentence();
                studySentence.id = Integer.parseInt(attributes.getValue("ID"));
            }
            if (localName.equalsIgnoreCase("questions")) {
                inQuestions = true;
            }
            if (localName.equalsIgnoreCase("question")) {
                // The sentence section is checked before grammar and fib; only sentence-section
                // questions read QTYPE, TIMELIMIT and STUDYID and get contentCount.
                if (inSentences) {
                    question = new Question();
                    question.id = Integer.parseInt(attributes.getValue("ID"));
                    question.qno = Integer.parseInt(attributes.getValue("QNO"));
                    question.studyId = Integer.parseInt(attributes.getValue("STUDYID"));
                    question.type = Integer.parseInt(attributes.getValue("QTYPE"));
                    question.timeLimit = Integer.parseInt(attributes.getValue("TIMELIMIT"));
                    question.passageId = content.passageId;
                    question.contentId = content.id;
                    question.contentCount = contentCount;
                } else if (inGrammar) {
                    question = new Question();
                    question.id = Integer.parseInt(attributes.getValue("ID"));
                    question.qno = Integer.parseInt(attributes.getValue("QNO"));
                    question.passageId = content.passageId;
                    question.contentId = content.id;
                } else if (inFib) {
                    question = new Question();
                    question.id = Integer.parseInt(attributes.getValue("ID"));
                    question.qno = Integer.parseInt(attributes.getValue("QNO"));
                    // A fib question takes its answer from the ANSWER attribute and is attached to
                    // the grammar immediately rather than at its end tag.
                    question.answer = attributes.getValue("ANSWER").trim();
                    question.passageId = content.passageId;
                    question.contentId = content.id;
                    grammar.questions.add(question);
                }
            }
            // From here on, questions are no longer routed as sentence-section questions.
            if (localName.equalsIgnoreCase("sentencepattern")) {
                inSentences = false;
            }
            if (localName.equalsIgnoreCase("pattern")) {
                question = new Question();
                question.id = Integer.parseInt(attributes.getValue("ID"));
                question.qno = Integer.parseInt(attributes.getValue("QNO"));
                question.studyId = Integer.parseInt(attributes.getValue("STUDYID"));
                question.type = Integer.parseInt(attributes.getValue("QTYPE"));
            }
            // grammar and fib each start a fresh Grammar carrying the enclosing content's passage
            // id.
            if (localName.equalsIgnoreCase("grammar")) {
                inGrammar = true;
                grammar = new Grammar();
                grammar.passageId = content.passageId;
            }
            if (localName.equalsIgnoreCase("fib")) {
                inFib = true;
                grammar = new Grammar();
                grammar.passageId = content.passageId;
            }
            if (localName.equalsIgnoreCase("write_speak")) {
                inWriteSpeak = true;
            }
            if (localName.equalsIgnoreCase("qa")) {
                question = new Question();
                question.id = Integer.parseInt(attributes.getValue("ID"));
                question.qno = Integer.parseInt(attributes.getValue("QNO"));
                question.studyId = Integer.parseInt(attributes.getValue("STUDYID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // characters can be called several times for one element, so chunks are appended instead
        // of assigned.
        text += new String(ch, start, length);
    }
}
