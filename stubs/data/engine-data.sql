-- Example engine data (stand-in for the engine database's content): the word dictionary, the
-- categories and the engine config, loaded by the engine stand-in into a new database.
INSERT INTO TB_ARA_WORD_DIC (CD_WORD, WORD_SYLLABLE, CD_WORD_CLASS, CD_WORD_CLASS_DETAIL, FG_COMPOUND) VALUES
('W0001', '경찰', 'NOUN', 'NNG', 'N'),
('W0002', '수사', 'NOUN', 'NNG', 'N'),
('W0003', '사건', 'NOUN', 'NNG', 'N'),
('W0004', '범죄', 'NOUN', 'NNG', 'N'),
('W0005', '검찰', 'NOUN', 'NNG', 'N'),
('W0006', '법원', 'NOUN', 'NNG', 'N'),
('W0007', '재판', 'NOUN', 'NNG', 'N'),
('W0008', '서울', 'NOUN', 'NNP', 'N'),
('W0009', '부산', 'NOUN', 'NNP', 'N'),
('W0010', '시민', 'NOUN', 'NNG', 'N'),
('W0011', '사고', 'NOUN', 'NNG', 'N'),
('W0012', '교통', 'NOUN', 'NNG', 'N'),
('W0013', '화재', 'NOUN', 'NNG', 'N'),
('W0014', '소방', 'NOUN', 'NNG', 'N'),
('W0015', '조사', 'NOUN', 'NNG', 'N'),
('W0016', '발표', 'NOUN', 'NNG', 'N'),
('W0017', '오늘', 'NOUN', 'NNG', 'N'),
('W0018', '기자', 'NOUN', 'NNG', 'N'),
('W0019', '피해', 'NOUN', 'NNG', 'N'),
('W0020', '현장', 'NOUN', 'NNG', 'N'),
('W0021', '용의자', 'NOUN', 'NNG', 'N'),
('W0022', '체포', 'NOUN', 'NNG', 'N'),
('W0023', '증거', 'NOUN', 'NNG', 'N'),
('W0024', '정부', 'NOUN', 'NNG', 'N'),
('W0025', '대책', 'NOUN', 'NNG', 'N'),
('W0026', '안전', 'NOUN', 'NNG', 'N'),
('W0027', '교통사고', 'NOUN', 'NNG', 'Y'),
('W0028', '사고', 'NOUN', 'NNG', 'N'),
('W0101', '달리다', 'VERB', 'VV', 'N'),
('W0102', '잡다', 'VERB', 'VV', 'N'),
('W0103', '하다', 'VERB', 'VV', 'N'),
('W0201', '빠르다', 'ADJECTIVE', 'VA', 'N'),
('W0202', '위험하다', 'ADJECTIVE', 'VA', 'N');

INSERT INTO TB_ARA_CATEGORY (CD_CATEGORY, NM_CATEGORY, CD_PARENT_CATEGORY) VALUES
('STOP', '불용어', NULL),
('CRIME', '범죄', NULL),
('CRIME_VIOLENT', '강력범죄', 'CRIME'),
('CRIME_FRAUD', '사기범죄', 'CRIME'),
('SAFETY', '안전', NULL),
('SAFETY_FIRE', '화재안전', 'SAFETY'),
('SAFETY_TRAFFIC', '교통안전', 'SAFETY');

INSERT INTO TB_ARA_CATEGORY_WORD (CD_CATEGORY, CD_WORD) VALUES
('STOP', 'W0017'),
('STOP', 'W0018'),
('CRIME', 'W0004'),
('CRIME_VIOLENT', 'W0021'),
('CRIME_VIOLENT', 'W0022'),
('SAFETY_FIRE', 'W0013'),
('SAFETY_TRAFFIC', 'W0012');

INSERT INTO TB_IXRILIX_ENGINE_CONFIG (CD_ENGINE, CD_CONFIG, VAL_CONFIG) VALUES
('engine01', 'keyword.service.flag', 'Y');
