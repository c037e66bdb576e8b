INSERT INTO TB_ARA_WORD_DIC (CD_WORD, WORD_SYLLABLE, CD_WORD_CLASS, FG_COMPOUND) VALUES
('W01', '경찰', 'NOUN', 'N'), ('W02', '수사', 'NOUN', 'N'), ('W03', '사건', 'NOUN', 'N'),
('W04', '서울', 'NOUN', 'N'), ('W05', '부산', 'NOUN', 'N'), ('W06', '화재', 'NOUN', 'N'),
('W07', '교통', 'NOUN', 'N'), ('W08', '사고', 'NOUN', 'N'), ('W09', '사고', 'NOUN', 'N'),
('W10', '오늘', 'NOUN', 'N'), ('W11', '현장', 'NOUN', 'N'), ('W12', '피해', 'NOUN', 'N'),
('W13', '시민', 'NOUN', 'N'), ('W14', '검찰', 'NOUN', 'N'), ('W15', '교통사고', 'NOUN', 'Y'),
('V01', '달리다', 'VERB', 'N'), ('V02', '하다', 'VERB', 'N'), ('A01', '빠르다', 'ADJECTIVE', 'N');
INSERT INTO TB_ARA_CATEGORY (CD_CATEGORY, NM_CATEGORY, CD_PARENT_CATEGORY) VALUES
('STOP', '불용어', NULL), ('CRIME', '범죄', NULL), ('CRIME_VIOLENT', '강력범죄', 'CRIME'),
('CRIME_FRAUD', '사기범죄', 'CRIME'), ('SAFETY', '안전', NULL), ('SAFETY_FIRE', '화재안전', 'SAFETY');
INSERT INTO TB_ARA_CATEGORY_WORD (CD_CATEGORY, CD_WORD) VALUES ('STOP', 'W10'), ('SAFETY_FIRE', 'W06');
INSERT INTO TB_IXRILIX_ENGINE_CONFIG (CD_ENGINE, CD_CONFIG, VAL_CONFIG) VALUES ('engine01', 'keyword.service.flag', 'Y');
