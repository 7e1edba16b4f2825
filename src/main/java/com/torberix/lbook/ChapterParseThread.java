/*
 * Runs a parser's chapter scan on its own thread and records the chapter count, then reports the
 * outcome through the parser's callback. The scan routine is picked from the parser's encoding
 * flags. isrunning and isready are shared with other threads through the parser's fields.
 */
package com.torberix.lbook;

class ChapterParseThread extends Thread {
    final TxtChapterParser parser;

    ChapterParseThread(TxtChapterParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        boolean failed = false;
        try {
            parser.isrunning = true;
            parser.isready = false;
            parser.reginit();
            // isUtf8 is checked first, then isGb, with isBig5 choosing between the Big5 and GB
            // routines. Any other case goes to the UTF-16 routine.
            if(parser.isUtf8){
                parser.utf8regexec(parser.filename);
            }else if(parser.isGb){
                if(parser.isBig5)
                    parser.big5regexec(parser.filename);
                else
                    parser.gbregexec(parser.filename);
            }else{
                parser.utf16regexec(parser.filename);
            }
            // If isrunning was cleared during the scan, the thread returns here. regfree, size,
            // isready and the callback are then all skipped.
            if(!parser.isrunning) return;
            parser.regfree();
            parser.size = parser.chapters.size();
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            try {
                parser.regfree();
                parser.size = parser.chapters.size();
            } catch (Exception ignored) {
            }
        }

        try {
            // Also reached after a parse exception, so the callback still fires; a parse exception
            // or an empty chapter list reports false.
            parser.isready = true;
            if(parser.callback != null){
                if(!failed && parser.chapters.size() > 0){
                    parser.callback.onLoadFinished(true);
                }else{
                    parser.callback.onLoadFinished(false);
                }
            }
        } catch (Exception e) {
        }
    }
}
